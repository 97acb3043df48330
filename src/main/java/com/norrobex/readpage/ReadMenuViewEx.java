/*
 * Drives the overlay menu shown over the reading page: a top bar, a bottom button row, a progress
 * panel, a typesetting panel, an auto-read panel and a lazily built "more" popup, all inflated
 * from one layout and routed through a single click listener and seek-bar listener. refresh() runs
 * each time the menu is opened; it reads the static AppConfig fields (skin, brightness, font) and
 * the activity's controller and decides which panels show. The four bottom panels are swapped by
 * showOrHideMenu and showAutoReadPanel, which toggle visibility on shared views, so the order of
 * their calls decides what ends up visible. User changes are written back to AppConfig, saved
 * through LocalSettings, and pushed to the reader through the controller or refreshBook. Typeface
 * download callbacks are reposted through handler onto the thread that built the view.
 */
package com.norrobex.readpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.bookrecord.BookRecord;
import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.prefs.LocalSettings;
import com.norrobex.stat.Statistics;
import com.norrobex.typeface.TypefaceManager;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.ScreenUtil;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.ToastUtils;
import com.norrobex.protocol.data.TypefaceInfo;
import com.norrobex.setting.ReadSettingActivity;
import com.jb.autoread.AutoReadBar;
import com.jb.autoread.AutoReadController;
import com.jb.util.UiConstants;
import com.jb.reader.ReaderControl;
import com.jb.theme.ThemeStyle;
import com.jb.reader2.LocalReadController;
import com.jb.reader2.ChapterController;
import com.jb.kdbook.R;
import com.jb.pageview.MeasureTool;
import com.jb.reader3.PageHost;
import com.jb.cache.ReadPageView;
import com.jb.cache.ThemeManager;

import java.util.ArrayList;

import jb.activity.mbook.utils.SettingsStore;
import jb.activity.mbook.utils.LogUtil;

public class ReadMenuViewEx extends FrameLayout implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, TypefaceManager.TypefaceCallback {

	/**
	 * Lowest brightness percent the menu applies; lower requested values are raised to this.
	 * Static, so it is shared by every instance.
	 */
	private static int minBrightness = 10;
	/**
	 * Keeps the last value that fell below minBrightness; refreshLightProgress shows it instead of
	 * a stored level at or below the floor. Static, so it survives menu re-creation.
	 */
	private static int savedBrightness = 0;

	/**
	 * Set by casting the constructor's context, so the view can only be inflated inside a
	 * BookReadActivity; any other context throws ClassCastException.
	 */
	private BookReadActivity activity;
	/**
	 * Bound to the looper of the thread that ran the constructor; the TypefaceCallback methods
	 * post their UI work through it.
	 */
	private Handler handler = null;
	/**
	 * Fills the area outside the panels; a click on it closes the whole menu.
	 */
	private View emptyView = null;

	/**
	 * Cleared after a font size step or a user drag of the reading-progress bar; while false,
	 * dispatchTouchEvent swallows every event until enableTouch() sets it back.
	 */
	private boolean touchEnabled = true;

	private View topBarView;
	private View backView = null;
	private TextView titleView = null;
	private View toBookshelfView = null;
	private View commentView = null;
	private View moreView = null;
	private View statusBarPadView;
	// 阅读页面底部按钮
	private View bottomMenuView = null;
	private View bottomLineView = null;
	private TextView cataView = null;// 目录
	private TextView dayNightView = null;
	private TextView settingView = null; // 排版设置
	/**
	 * These defaults are replaced in the constructor by the readmenu_tvColor_sel and
	 * readmenu_tvColor_unsel resource colors.
	 */
	private int selectedTextColor = 0xff1daec7;
	private int unselectedTextColor = 0xffffffff;

	private int pendingBrightness = 0;
	private int pendingProgress = 0;

	/**
	 * Short-lived overlay used for brightness and font size readouts; showProgressTip shows it and
	 * hideProgressTipTask hides it.
	 */
	private TextView progressTipView = null;
	/**
	 * Uses INVISIBLE rather than GONE so hiding the tip does not change the layout around it.
	 */
	protected Runnable hideProgressTipTask = new Runnable() {
		public void run() {
			progressTipView.setVisibility(View.INVISIBLE);
		}
	};

	/* 排版设置 */
	private LinearLayout fontLayout = null;
	private LinearLayout bottomSettingLayout = null;
	private View downloadFontRow = null;
	/**
	 * Shown while the secondary typeface is still Typeface.DEFAULT and hidden once another
	 * typeface has loaded (see onLoaded).
	 */
	private View recommendIcon = null;
	private View fontMinusView = null;
	private View fontPlusView = null;
	private View progressRow = null;
	private TextView defaultFontView = null;
	private TextView xinheiFontView = null;
	private TextView fontProgressView = null;

	private SeekBar lightSeekBar = null;
	private Button lightMinusButton = null;
	private Button lightPlusButton = null;
	private ImageView lightStatusView = null;
	private View settingPanel = null;
	private TextView orientationView = null;
	private TextView moreSettingView = null;
	private HorizontalScrollView themeScrollView = null;
	private LinearLayout themeLayout = null;
	private ImageView themeMoreIcon = null;
	private View progressPanel = null;
	private SeekBar progressSeekBar = null;
	private TextView progressText = null;
	private TextView progressMinusView = null;
	private TextView progressPlusView = null;
	/**
	 * Built in loadThemeViews with one entry per thumbnail, in the same order as themeLayout's
	 * children; themeClickListener indexes both arrays by child position, so they must stay in
	 * step with the strip.
	 */
	protected Drawable[] themeNormalDrawables = null;
	protected Drawable[] themeSelectedDrawables = null;

	private View divider1View;
	private View divider2View;
	private View divider3View;

	/* 自动阅读 */
	private View autoReadDividerView;
	private View autoReadPanel;
	private View autoReadToggleView; // 页面底部的自动阅读开关
	private TextView autoReadSwitchView; // 自动阅读面板的开关
	private TextView autoReadTimeText;
	private TextView autoReadTipText;
	private View autoReadAddView;
	private TextView autoReadReductionView;
	private TextView autoReadTopView;
	private TextView autoReadRightView;
	private TextView autoReadLeftView;
	private TextView autoReadBottomView;

	/* 右边更多弹窗 */
	private PopupWindow popupWindow;
	private View popupView;
	/**
	 * Zero means the popup sizes have not been computed yet; the "more" click fills popupOffsetX
	 * and popupWidth once.
	 */
	private int popupOffsetX;
	private int popupMargin;
	private int popupWidth;

	public ReadMenuViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The activity reference must be set before anything else, since the color lookups below
		// go through it.
		activity = (BookReadActivity) context;
		selectedTextColor = activity.getResources().getColor(
				R.color.readmenu_tvColor_sel);
		unselectedTextColor = activity.getResources().getColor(
				R.color.readmenu_tvColor_unsel);
		handler = new Handler();
		// The layout has to be inflated into this FrameLayout before any findViewById below, or
		// every lookup returns null.
		inflate(getContext(), R.layout.layout_read_menu, this);
		this.emptyView = this.findViewById(R.id.empty);

		/*
		 * 点击除菜单以外的任何地方，收起菜单
		 */
		this.emptyView.setOnClickListener(this);

		// 顶部操作条
		this.topBarView = findViewById(R.id.lyTopview);
		this.backView = findViewById(R.id.fl_back);
		this.toBookshelfView = findViewById(R.id.fl_to_bookshelf);
		this.commentView = findViewById(R.id.fl_to_comment);
		this.moreView = findViewById(R.id.fl_to_more);
		this.statusBarPadView = findViewById(R.id.fl_for_status);

		// The to-bookshelf button is removed from layout when AppConfig says it should not be
		// shown; its click listener is still attached below.
		if (!AppConfig.isToBookshelfShown()) {
			toBookshelfView.setVisibility(View.GONE);
		}
		this.titleView = (TextView) findViewById(R.id.tvTitle);

		this.progressRow = findViewById(R.id.rl_read_progress);
		backView.setOnClickListener(this);
		toBookshelfView.setOnClickListener(this);
		commentView.setOnClickListener(this);
		moreView.setOnClickListener(this);

		// 阅读页面底部按钮
		this.bottomMenuView = findViewById(R.id.lyButtonMenu);
		this.bottomLineView = findViewById(R.id.view_line_menu_bottom);
		this.cataView = (TextView) findViewById(R.id.tvCata);
		this.dayNightView = (TextView) findViewById(R.id.tvDayOrNight);
		this.settingView = (TextView) findViewById(R.id.tvSetting);

		cataView.setOnClickListener(this);
		dayNightView.setOnClickListener(this);
		settingView.setOnClickListener(this);

		this.progressTipView = (TextView) findViewById(R.id.progressTip);
		this.fontLayout = (LinearLayout) findViewById(R.id.lyFont);
		this.bottomSettingLayout = (LinearLayout) findViewById(R.id.ll_bottom_setting);

		this.downloadFontRow = findViewById(R.id.lyXinhei);
		this.recommendIcon = findViewById(R.id.recom_ico);
		this.fontMinusView = findViewById(R.id.tvFontMinus);
		this.fontPlusView = findViewById(R.id.tvFontPlus);
		this.fontMinusView.setOnClickListener(this);
		this.fontPlusView.setOnClickListener(this);

		this.defaultFontView = (TextView) findViewById(R.id.tvTF_defalut);
		this.xinheiFontView = (TextView) findViewById(R.id.tvTF_Xinhei);
		this.fontProgressView = (TextView) findViewById(R.id.tf_progress);
		defaultFontView.setOnClickListener(this);
		downloadFontRow.setOnClickListener(this);

		this.lightSeekBar = (SeekBar) findViewById(R.id.seek_light);
		lightSeekBar.setOnSeekBarChangeListener(this);
		this.lightMinusButton = (Button) findViewById(R.id.btn_light_miuns);
		this.lightPlusButton = (Button) findViewById(R.id.btn_light_plus);
		lightMinusButton.setOnClickListener(this);
		lightPlusButton.setOnClickListener(this);
		this.lightStatusView = (ImageView) findViewById(R.id.iv_light_status);
		findViewById(R.id.rl_light_status).setOnClickListener(this);

		this.settingPanel = findViewById(R.id.lySetting);
		// 分割线
		this.divider1View = findViewById(R.id.view_line_1);
		this.divider2View = findViewById(R.id.view_line_2);
		this.divider3View = findViewById(R.id.view_line_3);

		this.orientationView = (TextView) findViewById(R.id.tvOrientation);
		orientationView.setOnClickListener(this);
		this.moreSettingView = (TextView) findViewById(R.id.tvMoreSetting);
		moreSettingView.setOnClickListener(this);
		this.themeScrollView = (HorizontalScrollView) findViewById(R.id.hsv_theme);
		themeScrollView.setFadingEdgeLength(0);
		// 自动阅读
		this.autoReadPanel = findViewById(R.id.lyAutoReader);
		this.autoReadDividerView = findViewById(R.id.view_line_read);
		this.autoReadToggleView = findViewById(R.id.tvAotuReader);
		autoReadToggleView.setOnClickListener(this);
		this.autoReadSwitchView = (TextView) findViewById(R.id.autoReaderSwitch);
		autoReadSwitchView.setOnClickListener(this);
		this.autoReadTimeText = (TextView) findViewById(R.id.autoreader_timetext);
		this.autoReadTipText = (TextView) findViewById(R.id.autoreader_tip_onoff);
		this.autoReadAddView = findViewById(R.id.autoreader_add);
		this.autoReadReductionView = (TextView) findViewById(R.id.autoreader_reduction);
		this.autoReadTopView = (TextView) findViewById(R.id.autoreader_top);
		this.autoReadRightView = (TextView) findViewById(R.id.autoreader_right);
		this.autoReadLeftView = (TextView) findViewById(R.id.autoreader_left);
		this.autoReadBottomView = (TextView) findViewById(R.id.autoreader_bottom);
		autoReadTopView.setOnClickListener(this);
		autoReadRightView.setOnClickListener(this);
		autoReadLeftView.setOnClickListener(this);
		autoReadBottomView.setOnClickListener(this);
		autoReadTipText.setOnClickListener(this);
		autoReadAddView.setOnClickListener(this);
		autoReadReductionView.setOnClickListener(this);

		// 菜单自身消费所有触摸事件，防止传到下面的阅读页
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		// When a drag on the theme strip ends and the strip is wider than its viewport, the arrow
		// icon is switched: left arrow at the right end, right arrow at the start, unchanged
		// anywhere in between. Example: viewport 300 px, strip 500 px, scrollX 200 gives 300 + 200
		// == 500, so the left arrow is shown. The listener reads themeLayout only at touch time,
		// after it is assigned a few lines below.
		themeScrollView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				// Masking drops the pointer-index bits so multi-touch up and cancel actions
				// compare equal to the plain constants.
				action = action & MotionEvent.ACTION_MASK;
				if (action == MotionEvent.ACTION_UP
						|| action == MotionEvent.ACTION_CANCEL) {
					if (themeScrollView.getWidth() < themeLayout.getWidth()) {
						if (themeScrollView.getWidth()
								+ themeScrollView.getScrollX() == themeLayout
									.getWidth()) {
							themeMoreIcon
									.setImageResource(R.drawable.mb_readmenu_theme_left_more);
						} else if (themeScrollView.getScrollX() == 0) {
							themeMoreIcon
									.setImageResource(R.drawable.mb_readmenu_theme_right_more);
						}
					}
				}
				// Returning false lets the scroll view still handle the gesture and scroll.
				return false;
			}
		});
		themeLayout = (LinearLayout) findViewById(R.id.ly_theme);
		themeMoreIcon = (ImageView) findViewById(R.id.btn_theme_more);
		themeMoreIcon.setOnClickListener(this);
		this.progressPanel = findViewById(R.id.lyProgress);
		this.progressMinusView = (TextView) findViewById(R.id.btn_progress_minus);
		this.progressPlusView = (TextView) findViewById(R.id.btn_progress_plus);
		this.progressText = (TextView) findViewById(R.id.tv_progress);
		this.progressMinusView.setOnClickListener(this);
		this.progressPlusView.setOnClickListener(this);
		this.progressSeekBar = (SeekBar) findViewById(R.id.seek_progress);
		this.progressSeekBar.setOnSeekBarChangeListener(this);

		// 竖屏时为底部导航栏留出空间
		if (getResources().getConfiguration().orientation == 1) {// 垂直
			bottomMenuView.setPadding(0, 0, 0, getNavigationBarHeight());
			settingPanel.setPadding(0, 0, 0, getNavigationBarHeight());
			autoReadPanel.setPadding(0, 0, 0, getNavigationBarHeight());
		} else {
			bottomMenuView.setPadding(0, 0, 0, 0);
			settingPanel.setPadding(0, 0, 0, 0);
			autoReadPanel.setPadding(0, 0, 0, 0);
		}
		// Runs last so statusBarPadView has already been looked up.
		applyImmersiveStatusBar();
	}

	/**
	 * On Lollipop and later, lets the window draw under the status bar, tints the bar, and pads
	 * statusBarPadView by the status bar height so the top bar sits below it; KitKat only gets the
	 * padding, and older versions are left unchanged.
	 */
	public void applyImmersiveStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color._7d000000));
			statusBarPadView.setPadding(0, ScreenUtil.getStatusBarHeight(), 0, 0);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			statusBarPadView.setPadding(0, ScreenUtil.getStatusBarHeight(), 0, 0);
		}
	}

	/**
	 * Reports the system navigation_bar_height dimension only on API levels above JELLY_BEAN and
	 * only when the device has neither a permanent menu key nor a back key; every other case gives
	 * 0.
	 */
	public int getNavigationBarHeight() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			boolean hasMenuKey = ViewConfiguration.get(activity)
					.hasPermanentMenuKey();
			boolean hasBackKey = KeyCharacterMap
					.deviceHasKey(KeyEvent.KEYCODE_BACK);

			if (!hasMenuKey && !hasBackKey) {
				Resources resources = getResources();
				int resourceId = resources.getIdentifier(
						"navigation_bar_height", "dimen", "android");
				return resources.getDimensionPixelSize(resourceId);
			}
		}
		return 0;
	}

	/**
	 * Applies the night colors when readerSkinId is 1 (the value toggleNightMode pairs with night
	 * mode on) and the light colors otherwise; the lines written with != 1 give the same mapping
	 * with the branches reversed.
	 */
	private void refreshThemeColors() {
		autoReadPanel
				.setBackgroundResource(AppConfig.readerSkinId == 1 ? R.color.read_menu_bg_night
						: R.color.white);
		topBarView
				.setBackgroundResource(AppConfig.readerSkinId == 1 ? R.color.read_menu_bg_night
						: R.color.white);
		settingPanel
				.setBackgroundResource(AppConfig.readerSkinId == 1 ? R.color.read_menu_bg_night
						: R.color.white);
		divider1View
				.setBackgroundResource(AppConfig.readerSkinId == 1 ? R.color.read_menu_bg_night_pressed
						: R.color.gray_divider);
		divider2View
				.setBackgroundResource(AppConfig.readerSkinId == 1 ? R.color.read_menu_bg_night_pressed
						: R.color.gray_divider);
		divider3View
				.setBackgroundResource(AppConfig.readerSkinId == 1 ? R.color.read_menu_bg_night_pressed
						: R.color.gray_divider);
		progressPanel
				.setBackgroundResource(AppConfig.readerSkinId == 1 ? R.color.read_menu_bg_night
						: R.color.white);
		bottomMenuView
				.setBackgroundResource(AppConfig.readerSkinId != 1 ? R.color.white
						: R.color.read_menu_bg_night);
		bottomLineView
				.setBackgroundResource(AppConfig.readerSkinId == 1 ? R.color.read_menu_bg_night_pressed
						: R.color.gray_divider);
		autoReadDividerView
				.setBackgroundResource(AppConfig.readerSkinId != 1 ? R.color.gray_divider
						: R.color.read_menu_bg_night_pressed);
	}

	/**
	 * Entry point each time the menu is opened: it returns doing nothing when the activity has no
	 * controller, otherwise it re-reads title, orientation, skin, brightness, font and auto-read
	 * state and animates the right panels in.
	 */
	public void refresh() {
		LocalReadController c = this.activity.getController();
		if (c != null) {
			final byte mode = c.getPageMode();
			String bookName = c.getBookNameOrDefault();

			// In page mode 7 the progress bar tracks the page percent of the current view, the
			// step buttons are relabeled as previous and next page, and the comment button is
			// removed.
			if (mode == 7 && ReadPageView.getInstance() != null) {
				int percent = toPercent(ReadPageView.getInstance().getCurPagePercent());
				progressSeekBar.setProgress(percent);
				progressText.setText(percent + "%");
				setProgressRowVisible(true);
				progressMinusView.setText(R.string.pre_page);
				progressPlusView.setText(R.string.next_page);
				commentView.setVisibility(View.GONE);
			} else if (ReadPageView.getInstance() != null) {
			}
			// A null or empty book name falls back to the back_action string as the title.
			if (bookName != null && bookName.length() > 0) {
				this.titleView.setText(bookName);
			} else {
				this.titleView.setText(this.getResources().getString(
						R.string.back_action));
			}

			// 根据横竖屏调整布局
			Configuration conf = getContext().getResources().getConfiguration();
			// The layouts flip only when their orientation differs from the screen's, so a repeat
			// refresh in the same orientation leaves orientationView's text alone.
			if (conf.orientation == Configuration.ORIENTATION_PORTRAIT
					&& fontLayout.getOrientation() != LinearLayout.VERTICAL) {
				fontLayout.setOrientation(LinearLayout.VERTICAL);
				orientationView
						.setText(R.string.readmenuviewex_1);
			} else if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE
					&& fontLayout.getOrientation() != LinearLayout.HORIZONTAL) {
				fontLayout.setOrientation(LinearLayout.HORIZONTAL);
				orientationView
						.setText(R.string.readmenuviewex_2);
			}

			if (conf.orientation == Configuration.ORIENTATION_PORTRAIT
					&& bottomSettingLayout.getOrientation() != LinearLayout.VERTICAL) {
				bottomSettingLayout.setOrientation(LinearLayout.VERTICAL);
				orientationView
						.setText(R.string.readmenuviewex_1);
			} else if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE
					&& bottomSettingLayout.getOrientation() != LinearLayout.HORIZONTAL) {
				bottomSettingLayout.setOrientation(LinearLayout.HORIZONTAL);
				orientationView
						.setText(R.string.readmenuviewex_2);
			}

			int resId;
			final String dayOrNight;
			// The button shows the icon and label of the mode it switches to: in night skin it
			// offers day, otherwise night.
			if (AppConfig.readerSkinId == 1) {
				resId = R.drawable.ico_menu_theme_day;
				dayOrNight = this.getResources().getString(
						R.string.readmenuviewex_3);
			} else {
				resId = R.drawable.ico_menu_theme_night;
				dayOrNight = this.getResources().getString(
						R.string.readmenuviewex_4);
			}

			Drawable drawable = getContext().getResources().getDrawable(resId);
			// setCompoundDrawables draws with the drawable's own bounds, so without setBounds the
			// icon would have zero size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			this.dayNightView.setCompoundDrawables(null, drawable, null, null);
			this.dayNightView.setText(dayOrNight);

			refreshThemeColors();

			// showOrHideMenu(false) closes a settings panel left open from an earlier visit before
			// the panels are chosen below.
			this.refreshLightProgress();
			this.showOrHideMenu(false);
			this.refreshFontSelection();
			TypefaceManager.getInstance().setCallback(this);
			// Only the NATURE auto-read state gets the normal bottom and progress panels; any
			// other state shows the top bar with the auto-read panel instead.
			if(AutoReadController.getInstance().state == AutoReadController.State.NATURE) {
				this.showAutoReadPanel(false);
				AnimationHelper.slideInFromAbove(topBarView);
				AnimationHelper.slideInFromBelow(bottomMenuView);
				AnimationHelper.slideInFromFarBelow(progressPanel);
			} else {
				AnimationHelper.slideInFromAbove(topBarView);
				this.showAutoReadPanel(true);
			}
			// Passing -1 makes updateProgressButtons read the current position from the controller
			// or the page view.
			updateProgressButtons(-1);
		}

	}

	/**
	 * Clamps a negative fraction to 0 and truncates the scaled value, so 0.257 becomes 25; there
	 * is no upper clamp, so 1.2 would give 120.
	 */
	protected int toPercent(float pos) {
		if (pos < 0) {
			pos = 0;
		}
		return (int) (pos * 100);
	}

	/**
	 * Picks the stored level for the current skin; a level at or below minBrightness is replaced
	 * by savedBrightness. Example: a stored night level of 8 with the floor at 10 shows
	 * savedBrightness, which is 0 until some lower value has been recorded.
	 */
	protected void refreshLightProgress() {
		int progress = 0;
		if (AppConfig.readerSkinId == 1) {
			progress = AppConfig.readerNightBrightness;
		} else {
			progress = AppConfig.readerDayBrightness;
		}
		if (progress <= minBrightness) {
			progress = savedBrightness;
		}
		this.lightSeekBar.setProgress(progress);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Shows the arrow when the theme strip is wider than its viewport and hides it when narrower;
	 * equal widths leave it as it is. Widths are only valid after layout, which is why
	 * showOrHideMenu posts this call.
	 */
	protected void updateThemeMoreVisibility() {
		if (themeScrollView.getWidth() < themeLayout.getWidth()) {
			if (themeMoreIcon.getVisibility() != View.VISIBLE) {
				themeMoreIcon.setVisibility(View.VISIBLE);
				themeMoreIcon.postInvalidate();
			}
		} else if (themeScrollView.getWidth() > themeLayout.getWidth()) {
			if (themeMoreIcon.getVisibility() == View.VISIBLE) {
				themeMoreIcon.setVisibility(View.GONE);
				themeMoreIcon.postInvalidate();
			}
		}
	}

	/**
	 * Flips readerSkinId between 1 and 2 (any value other than 1 becomes 1), records night mode,
	 * tells local listeners, reapplies the brightness saved for the new skin, persists the skin
	 * and re-themes the menu and page.
	 */
	protected void toggleNightMode() {
		if (AppConfig.readerSkinId == 1) {
			AppConfig.readerSkinId = 2;
		} else {
			AppConfig.readerSkinId = 1;
		}
		if (AppConfig.readerSkinId == 1) {
			SettingsStore.setNightMode(getContext(), true);
		} else {
			SettingsStore.setNightMode(getContext(), false);
		}
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
				new Intent("jb.activity.mbook.action_NIGHT_MODE_CHANGED"));

		// The seek bar and the screen brightness must be switched together, since day and night
		// keep separate levels.
		this.refreshLightProgress();
		this.restoreBrightness();
		LocalSettings.getInstance().putInt("skinid",
				AppConfig.readerSkinId);
		onThemeChanged();
		Statistics.incrementBehaviorCount("read_page_day_night_mode");
	}

	/**
	 * Dispatches by comparing the clicked view with the stored fields; the popup items and the
	 * light status row are matched by id instead, because they have no fields of their own.
	 */
	@Override
	public void onClick(View v) {
		if (v == this.emptyView) {
			activity.hideMenu();
		} else if (v == this.toBookshelfView) {
			// initController runs before finish so the activity can reset its reader state before
			// it closes.
			activity.hideMenu();
			activity.initController();
			activity.finish();
			Statistics.incrementBehaviorCount("read_page_go_to_bs");
		} else if (v == this.backView) {
			activity.hideMenu();
			LocalReadController controller = activity.getController();
			// Back closes the activity only when there is no controller or it is not in special
			// mode; otherwise only the menu is hidden.
			if (controller == null || !controller.isSpecialMode()) {
				activity.finish();
			}
		} else if (v == this.cataView) {
			activity.hideMenu();
			LocalReadController controller = activity.getController();
			if (controller != null) {
				// The catalog screen opens only when a controller exists; the menu is hidden
				// either way.
				activity.switchScreen(0);
				Statistics.incrementBehaviorCount("read_page_dir");
			}
		} else if (v == this.dayNightView) {
			activity.hideMenu();
			toggleNightMode();
		} else if (v == this.settingView) {
			// Settings swaps to the typesetting panel while the menu stays open.
			this.showOrHideMenu(true);
		} else if (v == this.orientationView) {
			Statistics.incrementBehaviorCount("read_page_check_mode");
			// HTML books cannot switch canvas mode; a toast is shown and the menu stays open.
			if (activity.getController().isHtml()) {
				Toast.makeText(getContext(), this.getResources().getString(R.string.readmenuviewex_5), Toast.LENGTH_SHORT).show();
			} else {
				this.activity.hideMenu();
				toggleCanvasMode(activity);
			}
		} else if (v == this.fontMinusView || v == this.fontPlusView) {
			// The plus button means larger; both buttons share setFontSize.
			this.setFontSize(v == fontPlusView);
		} else if (v == this.defaultFontView) {
			// 使用系统默认字体
			TypefaceManager.getInstance().selectTypeface(null, this);
			this.refreshFontSelection();
		} else if (v == this.downloadFontRow) {
			// 使用自定义字体，需要已装载SD卡
			String state = Environment.getExternalStorageState();
			// Without mounted external storage only a toast is shown; with it, the first typeface
			// in the list is chosen if the list is non-empty, and the highlight is refreshed
			// either way.
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				if (TypefaceManager.getInstance().getTypefaceInfos() != null
						&& TypefaceManager.getInstance().getTypefaceInfos().size() > 0) {
					// 取第一个推荐的字体
					TypefaceManager.getInstance().selectTypeface(
							TypefaceManager.getInstance().getTypefaceInfos().get(0),
							this);
				}
				this.refreshFontSelection();
			} else {
				Toast.makeText(getContext(), this.getResources().getString(R.string.readmenuviewex_6), Toast.LENGTH_SHORT)
						.show();
			}
		} else if (v == this.moreSettingView) {
			activity.hideMenu();
			Intent intent = new Intent(getContext(), ReadSettingActivity.class);
			getContext().startActivity(intent);
			Statistics.incrementBehaviorCount("read_page_setting");
		} else if (v == this.progressMinusView || v == this.progressPlusView) {
			// Page mode 7 steps the progress bar by one percent; other modes move a whole chapter.
			// A Boolean false in a button's tag (set by updateProgressButtons) blocks the step
			// with a toast; a null tag lets it through.
			LocalReadController controller = activity.getController();
			if (controller.getPageMode() == 7
					&& ReadPageView.getInstance() != null) {
				int progress = this.progressSeekBar.getProgress();
				if (v == this.progressMinusView) {
					if (this.progressMinusView.getTag() != null
							&& !(Boolean) this.progressMinusView.getTag()) {
						ToastUtils.showShortToast(activity, "已经是第一页");
						return;
					}
					progress -= 1;
				} else {
					if (this.progressPlusView.getTag() != null
							&& !(Boolean) this.progressPlusView.getTag()) {
						ToastUtils.showShortToast(activity, "已经是最后一页");
						return;
					}
					progress += 1;
				}

				// Out-of-range steps are not applied, but updateProgressButtons still receives the
				// out-of-range value so the button dims.
				if (progress >= 0 && progress <= 100) {
					this.progressSeekBar.setProgress(progress);
					this.setReadProgress(progress);
				}
				updateProgressButtons(progress);
			} else if (v == this.progressMinusView) {
				if (this.progressMinusView.getTag() != null
						&& !(Boolean) this.progressMinusView.getTag()) {
					ToastUtils.showShortToast(activity, "已经是第一章");
					return;
				}
				this.navigateChapter(false);
			} else {
				if (this.progressPlusView.getTag() != null
						&& !(Boolean) this.progressPlusView.getTag()) {
					ToastUtils.showShortToast(activity, "已经是最后一章");
					return;
				}
				this.navigateChapter(true);
			}
		} else if (v == this.lightMinusButton || v == this.lightPlusButton) {
			// Adjusting brightness by hand first leaves system brightness mode.
			if (AppConfig.isAutoBrightness) {
				this.toggleSystemLight();
			}
			int progress = this.lightSeekBar.getProgress();

			if (v == this.lightMinusButton) {
				progress -= 1;
			} else {
				progress += 1;
			}
			// Values outside 0..100 are ignored; setLightProgress still raises anything below
			// minBrightness to the floor.
			if (progress >= 0 && progress <= 100) {
				this.lightSeekBar.setProgress(progress);
				this.setLightProgress(progress);
			}

		} else if (v.getId() == R.id.rl_light_status) {
			this.toggleSystemLight();
		} else if (v == themeMoreIcon) {
			// When the strip is not at its right end, scrolls by the remaining width and shows the
			// left arrow; at the end, returns to the start and shows the right arrow. Example:
			// viewport 300, strip 500, scrollX 0 scrolls by 200 to the right end.
			if (themeScrollView.getWidth() < themeLayout.getWidth()) {
				if (themeScrollView.getWidth() + themeScrollView.getScrollX() < themeLayout
						.getWidth()) {
					themeMoreIcon
							.setImageResource(R.drawable.mb_readmenu_theme_left_more);
					themeScrollView.scrollBy(themeLayout.getWidth()
							- themeScrollView.getWidth()
							+ themeScrollView.getScrollX(), 0);
				} else {
					themeScrollView.scrollTo(0, 0);
					themeMoreIcon
							.setImageResource(R.drawable.mb_readmenu_theme_right_more);
				}
			}
		} else if (v == autoReadToggleView) {
			// Turning auto-read on hides the menu first, then the controller, if any, starts
			// listening for auto-read.
			activity.hideMenu();
			LocalReadController controller = activity.getController();
			if (controller != null) {
				controller.addAutoReadListener();
			}
			Statistics.incrementBehaviorCount("menu_auto_read_on");
		} else if (v == autoReadSwitchView) {
			// Turning auto-read off restores the normal panels before the menu hides, so the next
			// open does not find the auto-read panel still showing.
			this.showAutoReadPanel(false);
			activity.hideMenu();
			LocalReadController controller = activity.getController();
			if (controller != null) {
				controller.stopAutoRead();
			}
			Statistics.incrementBehaviorCount("menu_auto_read_off");
		} else if (v == autoReadAddView) {
			// Each speed or direction change re-reads the controller so the panel's text and
			// selected direction match the new state.
			AutoReadController.getInstance().forward();
			refreshAutoReadState();
			Statistics.incrementBehaviorCount("menu_auto_read_add");
		} else if (v == autoReadReductionView) {
			AutoReadController.getInstance().backward();
			refreshAutoReadState();
			Statistics.incrementBehaviorCount("menu_auto_read_reduction");
		} else if (v == autoReadTipText) {
			AutoReadController.getInstance().speedUp();
			refreshAutoReadState();
			Statistics.incrementBehaviorCount("menu_auto_read_show");
		} else if (v == autoReadTopView) {
			AutoReadController.getInstance().setGravity(AutoReadBar.Gravity.top_center);
			refreshAutoReadState();
			Statistics.incrementBehaviorCount("menu_auto_read_direction_top");
		} else if (v == autoReadBottomView) {
			AutoReadController.getInstance().setGravity(AutoReadBar.Gravity.bottom_center);
			refreshAutoReadState();
			Statistics.incrementBehaviorCount("menu_auto_read_direction_bottom");
		} else if (v == autoReadLeftView) {
			AutoReadController.getInstance().setGravity(AutoReadBar.Gravity.center_left);
			refreshAutoReadState();
			Statistics.incrementBehaviorCount("menu_auto_read_direction_left");
		} else if (v == autoReadRightView) {
			AutoReadController.getInstance().setGravity(AutoReadBar.Gravity.center_right);
			refreshAutoReadState();
			Statistics.incrementBehaviorCount("menu_auto_read_direction_right");
		}
		else if(v == commentView){
			// Opens the book introduction on page 3 only for ChapterController books; a book id
			// that Integer.valueOf cannot parse is caught, leaving intent null so nothing starts.
			LocalReadController controller = activity.getController();
			Intent intent = null;
			if(controller != null && controller instanceof ChapterController){
				try{
					intent = new Intent(activity, BookIntroductionActivity.class);
					intent.putExtra("bookid", Integer.valueOf(controller.getBookIdString()));
					intent.putExtra("pageNum", 3);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			if (intent != null) {
				activity.startActivity(intent);
			}
		} 
		else if(v == moreView) {
			// Popup sizes are converted from dp once: 80 dp margin, 150 dp width, 115 dp left
			// offset.
			if(popupMargin == 0){
				 popupMargin = ScreenUtil.dpToPx(activity, 80);
			}
 
			if(popupOffsetX == 0){
				ScreenUtil.getScreenWidthFloat(activity);
				popupWidth = ScreenUtil.dpToPx(activity, 150);
				popupOffsetX = ScreenUtil.dpToPx(activity, 115);
			}
			// The content view is colored for the skin current at build time; onThemeChanged
			// clears it so a skin change rebuilds it.
			if(popupView == null) {
				final LayoutInflater inflater = LayoutInflater.from(activity);
				popupView = inflater.inflate(R.layout.layout_read_menu_dialog, null);
				View v1 = popupView.findViewById(R.id.view_line1);
				View v2 = popupView.findViewById(R.id.view_line2);
				View v3 = popupView.findViewById(R.id.view_line3);
				TextView reward = (TextView)popupView.findViewById(R.id.tv_reward);
				TextView share  = (TextView)popupView.findViewById(R.id.tv_share);
				TextView detail = (TextView)popupView.findViewById(R.id.tv_book_detail);
				TextView tag  = (TextView)popupView.findViewById(R.id.tv_book_tag);
				reward.setOnClickListener(this);
				share.setOnClickListener(this);
				detail.setOnClickListener(this);
				tag.setOnClickListener(this);
				popupView.setBackgroundResource(AppConfig.readerSkinId == 1 ? R.drawable.bg_nightblue_conner5 : R.drawable.bg_white_conner5);
				v1.setBackgroundResource(AppConfig.readerSkinId == 1 ? R.color.read_menu_bg_night_pressed : R.color.gray_divider);
				v2.setBackgroundResource(AppConfig.readerSkinId == 1 ? R.color.read_menu_bg_night_pressed : R.color.gray_divider);
				v3.setBackgroundResource(AppConfig.readerSkinId == 1 ? R.color.read_menu_bg_night_pressed : R.color.gray_divider);
				reward.setBackgroundResource(AppConfig.readerSkinId == 1 ? R.drawable.selector_bg_nightblue_noconner : R.drawable.selector_bg_white_nocorner);
				share.setBackgroundResource(AppConfig.readerSkinId == 1 ? R.drawable.selector_bg_nightblue_noconner : R.drawable.selector_bg_white_nocorner);
				detail.setBackgroundResource(AppConfig.readerSkinId == 1 ? R.drawable.selector_bg_nightblue_noconner : R.drawable.selector_bg_white_nocorner);
				tag.setBackgroundResource(AppConfig.readerSkinId == 1 ? R.drawable.selector_bg_nightblue_noconner : R.drawable.selector_bg_white_nocorner);
				
				LocalReadController controller = activity.getController();
				// Without a controller the click returns here without showing the popup.
				if(controller == null){
					return;
				}
				// In page mode 7 reward, share and detail are greyed and made unclickable; the
				// bookmark item stays active.
				if(controller.getPageMode() == 7){
					reward.setTextColor(0x55303030);
					reward.setClickable(false);
					share.setTextColor(0x55303030);
					share.setClickable(false);
					detail.setTextColor(0x55303030);
					detail.setClickable(false);
				}
				
			}
			if (popupWindow == null) {
				popupWindow = new PopupWindow(this);
				popupWindow.setWidth(popupWidth);
				popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
				popupWindow.setContentView(popupView);
	
				// 使其获得焦点
				popupWindow.setFocusable(true);
				// 不允许在外部点击
				popupWindow.setOutsideTouchable(false);
	
				// 透明背景
				ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
				// A transparent background lets popupView's own rounded background show without a
				// default frame around it.
				popupWindow.setBackgroundDrawable(dw);
			}
			// The settings panel is closed before the popup appears; the popup is shifted left by
			// popupOffsetX and 20 px down from the "more" button.
			showOrHideMenu(false);
			popupWindow.showAsDropDown(moreView, -popupOffsetX, 20);
		} else if(v.getId() == R.id.tv_reward){
			if(popupWindow != null){
				popupWindow.dismiss();
			}
			
			LocalReadController controller = activity.getController();
			if(controller == null || !(controller instanceof ChapterController)){
				return;
			}
			try{
				// A book id that cannot be parsed is caught and no dialog is shown.
				int bookId = Integer.valueOf(controller.getBookIdString());
				activity.showAlertDialog(bookId, controller.getBookNameOrDefault(), "", 0);
			}catch(Exception e){
				e.printStackTrace();
			}
		} else if(v.getId() == R.id.tv_share){// 分享
			if(popupWindow != null){
				popupWindow.dismiss();
			}
			
			LocalReadController controller = activity.getController();
			if(controller == null || !(controller instanceof ChapterController)){
				return;
			}
			activity.share(1, new String[]{controller.getBookIdString()});
		} else if(v.getId() == R.id.tv_book_detail) {// 书籍详情
			if(popupWindow != null){
				popupWindow.dismiss();
			}
			LocalReadController controller = activity.getController();
			Intent intent = null;
			if(controller != null && controller instanceof ChapterController){
				try{
					intent = new Intent(activity, BookIntroductionActivity.class);
					intent.putExtra("bookid", Integer.valueOf(controller.getBookIdString()));
					// Same introduction screen as the comment button, opened on page 0 instead of
					// 3.
					intent.putExtra("pageNum", 0);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			if (intent != null) {
				activity.startActivity(intent);
			}
		} else if(v.getId() == R.id.tv_book_tag) // 添加标签
		{
			if(popupWindow != null){
				popupWindow.dismiss();
			}
			
			PageHost controller = activity.getController();
			// The menu hides when there is no controller or addBookmark returns true; a false
			// result leaves the menu open.
			if(controller == null || controller.addBookmark())
			{
				activity.hideMenu();
			}
		}
	}
	
	/**
	 * Starts a fade-out only on a change to GONE from another state, so repeated GONE calls do not
	 * restart the animation; the visibility itself still changes at once.
	 */
	@Override
	public void setVisibility(int visibility) {
		if (visibility == View.GONE && getVisibility() != View.GONE) {
			AnimationHelper.fadeOut(this);
		}
		super.setVisibility(visibility);
	}
	
	/**
	 * Sets the step buttons' dim state (and, outside page mode 7, their Boolean tags read by
	 * onClick) from a position; -1 means read the current one.
	 */
	private void updateProgressButtons(int cur_seg) {
		LocalReadController controller = activity.getController();
		if (controller.getPageMode() == 7
				&& ReadPageView.getInstance() != null) {
			// setReadProgress stores percent times 100 in startPosition, so dividing by 100 gets
			// the percent back: 3700 gives 37. At 100 or more the plus button dims, at exactly 1
			// the minus button dims, and any other value, including 0, restores both.
			cur_seg = cur_seg == -1 ? controller.startPosition / 100 : cur_seg;
			if (cur_seg >= 100) {
				progressPlusView.setAlpha(0.3f);
			} else if (cur_seg == 1) {
				progressMinusView.setAlpha(0.3f);
			} else {
				progressPlusView.setAlpha(1f);
				progressMinusView.setAlpha(1f);
			}
		} else {
			ReadPageView pageView = ReadPageView.getInstance();
			if (pageView != null) {
				// The current segment's getLength() serves as the chapter position, compared with
				// pageCount. Example: 20 chapters at chapter 20 tags plus false and dims it; at
				// chapter 1 minus is tagged false; anywhere else both are enabled.
				int total = controller.pageCount;
				cur_seg = cur_seg == -1 ? pageView.getCurSegment().getLength()
						: cur_seg;
				if (cur_seg >= total) {
					progressPlusView.setTag(false);
					progressMinusView.setTag(true);
					progressPlusView.setAlpha(0.3f);
					progressMinusView.setAlpha(1f);
				} else if (cur_seg == 1) {
					progressPlusView.setTag(true);
					progressMinusView.setTag(false);
					progressMinusView.setAlpha(0.3f);
					progressPlusView.setAlpha(1f);
				} else {
					progressPlusView.setTag(true);
					progressMinusView.setTag(true);
					progressPlusView.setAlpha(1f);
					progressMinusView.setAlpha(1f);
				}
			}
		}

	}

	/**
	 * Moves one chapter from the current segment's getLength() value: next adds 1, previous
	 * subtracts 1 only when above 0, so chapter 0 stays 0. Does nothing when there is no page view
	 * or current segment.
	 */
	private void navigateChapter(boolean next) {
		ReadPageView pv = ReadPageView.getInstance();
		if (pv != null) {
			LocalReadController controller = activity.getController();
			controller.getBookType();
			int bookId = Integer.parseInt(controller.getBookIdString());
			if (pv.getCurSegment() != null) {
				int chapterId = pv.getCurSegment().getLength();
				String name = controller.getBookNameOrDefault();
				if (next) {
					chapterId++;
				} else if (chapterId > 0) {
					chapterId--;
				}
				BookRecord record = BookDatabase.getInstance().findOnlineBook(
						bookId);
				LogUtil.log("newest chapter id=>" + controller.endPosition);
				LogUtil.log("current chapter id=>" + chapterId);
				// Uses the stored online record's bookId when the book is known; otherwise adds a
				// book entry and uses the id it returns.
				long record_id = (record != null) ? record.bookId
						: BookDatabase.getInstance().getOrAddBookOfType(
								bookId, name, AppConfig.consumePendingCoverUrl(),
								8);
				// The buttons are updated to the target chapter before the URL opens, so their
				// tags already guard the next click.
				updateProgressButtons(chapterId);
				String url = BookReadActivity.buildBookUrl(
						4009, Integer.valueOf(bookId), record_id, name,
						chapterId, 0, 3);
				LogUtil.log("next chaper==>" + url);
				activity.openUrl(url);
			}
		}
	}

	/**
	 * Builds the theme thumbnails only while the strip is empty, so repeat opens reuse the same
	 * views and drawable arrays.
	 */
	protected void loadThemeViews() {
		if (themeLayout.getChildCount() == 0) {
			ArrayList<ThemeStyle> themeStyles = ThemeManager.getInstance(
					(Activity) getContext()).dayThemes;
			themeNormalDrawables = new Drawable[themeStyles.size()];
			themeSelectedDrawables = new Drawable[themeStyles.size()];

			for (int i = 0; i < themeStyles.size(); i++) {
				ThemeStyle style = themeStyles.get(i);
				themeNormalDrawables[i] = createThemeDrawable(
						style.backgroundColor, false);
				themeSelectedDrawables[i] = createThemeDrawable(
						style.backgroundColor, true);

				ImageView image = new ImageView(getContext());
				// The ThemeStyle tag is what themeClickListener reads to learn which theme was
				// tapped.
				image.setTag(style);
				image.setOnClickListener(themeClickListener);
				image.setBackgroundDrawable(UiConstants.dayThemeId == style.type ? themeSelectedDrawables[i]
						: themeNormalDrawables[i]);
				// Both dimensions read theme_thumbnail_width, so each thumbnail is square.
				int width = getResources().getDimensionPixelSize(
						R.dimen.theme_thumbnail_width);
				int height = getResources().getDimensionPixelSize(
						R.dimen.theme_thumbnail_width);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
				// Only thumbnails after the first get a left margin, so the strip starts flush.
				if (i > 0) {
					params.leftMargin = this
							.getResources()
							.getDimensionPixelSize(
									R.dimen.theme_thumbnail_leftmargin);
				}
				if (UiConstants.dayThemeId == style.type) {
					image.setImageResource(R.drawable.mb_theme_mark);
				}
				themeLayout.addView(image, params);
			}
		}
	}

	/**
	 * Sets the day theme from the tapped thumbnail's ThemeStyle and counts it when its type is 1
	 * to 8; other types are applied without a count.
	 */
	protected OnClickListener themeClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			UiConstants.dayThemeId = ((ThemeStyle) tag).type;
			switch(UiConstants.dayThemeId)
			{
			case 1:
				Statistics.incrementBehaviorCount("setting_read_bg1");
				break;
			case 2:
				Statistics.incrementBehaviorCount("setting_read_bg2");
				break;
			case 3:
				Statistics.incrementBehaviorCount("setting_read_bg3");
				break;
			case 4:
				Statistics.incrementBehaviorCount("setting_read_bg4");
				break;
			case 5:
				Statistics.incrementBehaviorCount("setting_read_bg5");
				break;
			case 6:
				Statistics.incrementBehaviorCount("setting_read_bg6");
				break;
			case 7:
				Statistics.incrementBehaviorCount("setting_read_bg7");
				break;
			case 8:
				Statistics.incrementBehaviorCount("setting_read_bg8");
				break;
			}
			// In night skin, toggleNightMode switches to day and re-themes through its own
			// onThemeChanged call; in day skin onThemeChanged is called directly, so each path
			// re-themes once.
			if (AppConfig.readerSkinId == 1) {
				toggleNightMode();
			} else {
				onThemeChanged();
			}

			// Repaints every thumbnail by position, giving the tapped one the selected background
			// and mark and clearing the mark from the rest.
			for (int i = 0; i < themeLayout.getChildCount(); i++) {
				ImageView image = (ImageView) themeLayout.getChildAt(i);
				if (image == v) {
					image.setBackgroundDrawable(themeSelectedDrawables[i]);
					image.setImageResource(R.drawable.mb_theme_mark);
				} else {
					image.setBackgroundDrawable(themeNormalDrawables[i]);
					image.setImageBitmap(null);
				}
			}
		}
	};

	/**
	 * Stacks two rounded rectangles: an outer one in the border color and an inner one in the
	 * theme color inset on all sides by padding. The inner radius is reduced by the same padding
	 * so the curves stay concentric; a selected thumbnail gets a dp_1 border in opaque blue, an
	 * unselected one the corner-padding inset in translucent blue.
	 */
	protected Drawable createThemeDrawable(int color, boolean selected) {
		Drawable[] l = new Drawable[2];

		int round = this.getResources().getDimensionPixelSize(R.dimen.dp_50); // dp
		int padding = 0;
		if (selected) {
			padding = this.getResources().getDimensionPixelSize(R.dimen.dp_1); // dp
		} else {
			padding = this.getResources().getDimensionPixelSize(
					R.dimen.theme_thumbnail_corner_padding);
		}
		int outerColor = selected ? 0xff3399ff : 0x793399ff; // 是否选中，影响外层边框颜色
		GradientDrawable drawable1 = new GradientDrawable();
		drawable1.setColor(outerColor);
		drawable1.setCornerRadius(round);

		GradientDrawable drawable2 = new GradientDrawable();
		drawable2.setColor(color);
		drawable2.setCornerRadius(round - padding);

		l[0] = drawable1;
		l[1] = drawable2;

		LayerDrawable layer = new LayerDrawable(l);
		layer.setLayerInset(1, padding, padding, padding, padding);

		return layer;
	}

	/**
	 * Drops the cached popup so its next open rebuilds with the new colors, recolors the panels,
	 * then asks the controller, if any, to redraw with the current page config.
	 */
	protected void onThemeChanged() {
		LocalReadController controller = activity.getController();
		this.popupView = null;
		this.popupWindow = null;
		refreshThemeColors();
		if (controller != null) {
			controller.applyTheme(MeasureTool.getInstance()
					.getPageConfig());
		}
	}

	/**
	 * Highlights the default font label while the secondary typeface is the Typeface.DEFAULT
	 * instance (a reference comparison) and the other label otherwise.
	 */
	protected void refreshFontSelection() {
		TypefaceManager.getInstance().setCallback(this);
		final boolean usingDefault = Typeface.DEFAULT == TypefaceManager
				.getInstance().getSecondaryTypeface();
		if (this.defaultFontView != null) {
			this.defaultFontView.setTextColor(usingDefault ? 0xff69a3fd
					: 0x793399ff);
		}
		if (this.xinheiFontView != null) {
			this.xinheiFontView.setTextColor(usingDefault ? 0x793399ff
					: 0xff69a3fd);
		}
	}

	/**
	 * Steps the font size by 2 within ScreenUtil.itemHeight at the top and ScreenUtil.smallPadding
	 * at the bottom; an out-of-range step returns before anything changes. Example: 18 stepped
	 * larger gives 20 and shows "20P" unless 20 exceeds itemHeight.
	 */
	protected void setFontSize(boolean larger) {
		int level = AppConfig.readerFontSize;
		if (larger) {
			level += 2;
			if (level > ScreenUtil.itemHeight)
			{
				return;
			}
		} else {
			level -= 2;
			if (level < ScreenUtil.smallPadding) {
				return;
			}
		}
		showProgressTip(level + "P");

		AppConfig.setReaderFontSize(level);
		LocalSettings.getInstance().putInt("FontSize",
				level);
		// The redraw is only scheduled here, so menu touches are blocked until enableTouch is
		// called.
		refreshBook(activity);
		// 暂时屏蔽菜单的触摸事件
		touchEnabled = false;
	}

	/**
	 * Synchronized on the class so two toggles cannot interleave. The orientation flips between 1
	 * and 0 (any other value becomes 1), display metrics are recomputed for it, then the book is
	 * redrawn and the mode saved.
	 */
	public static synchronized void toggleCanvasMode(BookReadActivity activity) {
		// 切换屏幕模式
		AppConfig.readerOrientation = (AppConfig.readerOrientation == 1 ? 0
				: 1);
		SystemUtils.setOrientation(activity, AppConfig.readerOrientation);
		ScreenUtil.setupDisplayFrom(activity);
		refreshBook(activity);
		LocalSettings.getInstance().putInt("CanvasMode",
				AppConfig.readerOrientation);
	}

	/**
	 * Schedules a redraw of the controller's read view; does nothing when either the controller or
	 * the view is missing.
	 */
	static public void refreshBook(BookReadActivity activity) {
		LocalReadController controller = activity.getController();
		if (controller != null) {
			ReadPageView pageView = controller.getReadViewAgain();
			if (pageView != null) {
				pageView.scheduleRedraw();
			}
		}
	}

	/**
	 * All touches are swallowed while touchEnabled is false or the reader still has pending
	 * messages, so repeated taps cannot stack up redraws.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!touchEnabled || ReaderControl.getInstance().hasPendingMessages()) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void enableTouch() {
		if (!touchEnabled) {
			touchEnabled = true;
		}
	}

	/**
	 * Removing the pending hide before posting a new one makes repeated calls keep the tip visible
	 * until one second after the last call.
	 */
	protected void showProgressTip(String content) {
		progressTipView.setText(content);
		progressTipView.setVisibility(View.VISIBLE);
		progressTipView.removeCallbacks(hideProgressTipTask);
		progressTipView.postDelayed(hideProgressTipTask, 1000);
	}

	/**
	 * Also hides the auto-read panel, which as a side effect makes the bottom and progress panels
	 * visible again.
	 */
	protected void showFontPanel() {
		fontLayout.setVisibility(View.VISIBLE);
		this.showAutoReadPanel(false);
		recommendIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the auto-read panel and then syncs the brightness controls and icon with the current
	 * mode.
	 */
	protected void syncLightState() {
		this.showAutoReadPanel(false);
		this.refreshLightState();
	}

	/**
	 * Changes visibility only when the wanted state differs from the current one; hiding uses
	 * INVISIBLE so the row keeps its space.
	 */
	protected void setProgressRowVisible(boolean show) {
		View v = progressRow;
		boolean shown = (v.getVisibility() == View.VISIBLE);
		if (show ^ shown) {
			if (show) {
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.INVISIBLE);
			}
		}
	}

	protected void showOrHideMenu(boolean show) {
		// showFontPanel and syncLightState each call showAutoReadPanel(false), which makes the
		// bottom and progress panels visible, so they must run before the lines that hide those
		// panels again.
		if (show) {
			this.showFontPanel();
			this.syncLightState();
			setProgressRowVisible(false);
			this.showAutoReadPanel(false);
			bottomMenuView.setVisibility(View.GONE);
			progressPanel.setVisibility(View.GONE);
			settingPanel.setVisibility(View.VISIBLE);
			loadThemeViews();
			// Posting delays the arrow check until after layout, when the strip and viewport
			// widths are known.
			this.post(new Runnable() {

				@Override
				public void run() {
					updateThemeMoreVisibility();
				}
			});
		} else if (settingPanel.getVisibility() == View.VISIBLE) {
			bottomMenuView.setVisibility(View.VISIBLE);
			progressPanel.setVisibility(View.VISIBLE);
			settingPanel.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示或隐藏自动阅读的页面
	 */
	protected void showAutoReadPanel(boolean show) {
		// showOrHideMenu(false) can make the bottom and progress panels visible again, so they are
		// hidden after it; both branches end by refreshing the speed and direction display.
		if (show) {
			setProgressRowVisible(false);
			showOrHideMenu(false);
			bottomMenuView.setVisibility(View.GONE);
			progressPanel.setVisibility(View.GONE);
			autoReadPanel.setVisibility(View.VISIBLE);
		} else {
			autoReadPanel.setVisibility(View.GONE);
			bottomMenuView.setVisibility(View.VISIBLE);
			progressPanel.setVisibility(View.VISIBLE);
		}
		this.refreshAutoReadState();
	}

	/**
	 * Callbacks may arrive on any thread, so each one posts its UI work through handler.
	 */
	@Override
	public void onLoading() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(),
						 ReadMenuViewEx.this.getResources().getString(R.string.readmenuviewex_7),
						Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Shows the download progress as a percent label, making the label visible on the first
	 * report.
	 */
	@Override
	public void onProgress(final int percent) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (fontProgressView.getVisibility() != View.VISIBLE) {
					fontProgressView.setVisibility(View.VISIBLE);
				}
				fontProgressView.setText(percent + "%");
			}
		});
	}

	/**
	 * Result codes 1, 2, 4 and 5 each show their own message; any other code shows
	 * readmenuviewex_12.
	 */
	@Override
	public void onError(Exception e, final int resultCode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (resultCode == 1) {
					Toast.makeText(getContext(), 
							ReadMenuViewEx.this.getResources().getString(R.string.readmenuviewex_8),
							Toast.LENGTH_LONG).show();
				}
				else if(resultCode == 2)
				{
					Toast.makeText(getContext(),
							ReadMenuViewEx.this.getResources().getString(R.string.readmenuviewex_9), Toast.LENGTH_LONG)
							.show();
				}
				else if(resultCode == 4)
				{
					Toast.makeText(getContext(),
							 ReadMenuViewEx.this.getResources().getString(R.string.readmenuviewex_10),Toast.LENGTH_LONG)
							 .show();
				}
				else if(resultCode == 5)
				{
					Toast.makeText(getContext(),
							 ReadMenuViewEx.this.getResources().getString(R.string.readmenuviewex_11),Toast.LENGTH_LONG)
							 .show();
				}
				else
				{
					Toast.makeText(getContext(),
							 ReadMenuViewEx.this.getResources().getString(R.string.readmenuviewex_12),Toast.LENGTH_LONG)
							 .show();
				}
			}
		});
	}

	/**
	 * While the secondary typeface is still the default, the recommend icon stays visible;
	 * otherwise the icon and the progress label are hidden. The page is redrawn, the measuring
	 * tool gets the new bold and normal typefaces, and the font labels are re-highlighted.
	 */
	@Override
	public void onLoaded() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (TypefaceManager.getInstance().getSecondaryTypeface() == Typeface.DEFAULT) {
					recommendIcon.setVisibility(View.VISIBLE);
				} else {
					recommendIcon.setVisibility(View.INVISIBLE);
					if (fontProgressView.getVisibility() == View.VISIBLE) {
						fontProgressView.setVisibility(View.GONE);
					}
				}
				ReadMenuViewEx.refreshBook(activity);
				MeasureTool.getInstance().setBoldTypeface(
						TypefaceManager.getInstance().getSecondaryTypeface());
				MeasureTool.getInstance().setNormalTypeface(
						TypefaceManager.getInstance().getPrimaryTypeface());
				refreshFontSelection();
			}
		});
	}

	/**
	 * Converts a whole percent to hundredths of a percent, so 37 becomes 3700. In page-flip mode
	 * the controller seeks itself and loaded is cleared; otherwise startPosition is set directly,
	 * loaded marked true and the pages rebuilt. Without a page view only the label changes.
	 */
	protected void setReadProgress(int progress) {
		LocalReadController controller = activity.getController();
		if (controller != null) {
			ReadPageView view = ReadPageView.getInstance();

			progressText.setText(progress + "%");

			progress *= 100; // 获得精确到0.01%的位置

			if (view != null) {
				if (view.isPageFlipMode()) {
					controller.setProgress(progress);
					controller.loaded = false;
				} else {
					controller.startPosition = progress;
					controller.loaded = true;
					view.rebuildPages();
				}
			}
		}
	}

	/**
	 * Flips between system and app brightness, saves the choice, then passes -1.0f for system mode
	 * or the stored level for the current skin to SystemUtils.
	 */
	protected void toggleSystemLight() {
		// 在系统亮度控制和软件亮度控制之间切换
		AppConfig.isAutoBrightness = !AppConfig.isAutoBrightness;

		LocalSettings.getInstance().putBoolean("isSystemLight",
				AppConfig.isAutoBrightness);

		if (AppConfig.isAutoBrightness) {
			SystemUtils.setScreenBrightness(activity, -1.0f);
		} else {
			if (AppConfig.readerSkinId == 1) {
				SystemUtils.setScreenBrightness(activity,
						AppConfig.readerNightBrightness);
			} else {
				SystemUtils.setScreenBrightness(activity,
						AppConfig.readerDayBrightness);
			}
		}
		this.refreshLightState();
	}

	/**
	 * In system mode the screen brightness is read, raised to minBrightness, and scaled from
	 * 0..255 to a percent: 128 gives 50. Example: a reading of 5 saves 5, is raised to 10, scales
	 * to 3 (3.92 truncated), is below the floor again so 3 is saved and 10 shown. A result of 0
	 * leaves the seek bar and tip unchanged.
	 */
	protected void refreshLightState() {
		int progress = 0;
		if (AppConfig.isAutoBrightness) {
			progress = (int) SystemUtils.getScreenBrightness(activity);
			if (progress < minBrightness) {
				savedBrightness = progress;
				progress = minBrightness;
			}
			progress = (int) (progress / 255.0f * 100);
		} else {
			if (AppConfig.readerSkinId == 1) {
				progress = AppConfig.readerNightBrightness;
			} else {
				progress = AppConfig.readerDayBrightness;
			}
		}
		if (progress > 0) {
			if (progress < minBrightness) {
				savedBrightness = progress;
				progress = minBrightness;
			}
			lightSeekBar.setProgress(progress);
			showProgressTip(progress + "%");
		}

		// The check icon shows whether system brightness is in control.
		lightStatusView
				.setImageResource(AppConfig.isAutoBrightness ? R.drawable.ico_check_circle_day
						: R.drawable.ico_uncheck_circle_day);
	}

	/**
	 * Example: 4 is saved in savedBrightness and 10 is applied and shown.
	 */
	protected void setLightProgress(int progress) {
		if (progress < minBrightness) {
			savedBrightness = progress;
			progress = minBrightness;
		}
		showProgressTip(progress + "%");

		saveBrightness(progress);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags act; setProgress calls made by code do not feed back into brightness or
		// position.
		if (fromUser) {
			if (seekBar == this.lightSeekBar) {
				if (AppConfig.isAutoBrightness) {
					this.toggleSystemLight();
				}
				setLightProgress(progress);
			} else if (seekBar == this.progressSeekBar) {
				// Each drag step moves the book, so menu touches stay blocked until enableTouch is
				// called.
				setReadProgress(progress);
				touchEnabled = false;
			}
		}
	}

	/**
	 * Reapplies brightness after a skin change: -1.0f in system mode, otherwise the level stored
	 * for the new skin.
	 */
	private void restoreBrightness() {
		if (AppConfig.isAutoBrightness) {
			SystemUtils.setScreenBrightness(activity, -1.0f);
		} else {
			if (AppConfig.readerSkinId == 1) {
				SystemUtils.setScreenBrightness(activity,
						AppConfig.readerNightBrightness);
			} else {
				SystemUtils.setScreenBrightness(activity,
						AppConfig.readerDayBrightness);
			}
		}
	}

	/**
	 * Day and night keep separate levels under separate LocalSettings keys, and the new level is
	 * applied to the screen at once.
	 */
	private void saveBrightness(int brightness) {
		if (AppConfig.readerSkinId == 1) {
			AppConfig.readerNightBrightness = brightness;
			LocalSettings.getInstance().putInt(
					"BGLightNight_new",
					AppConfig.readerNightBrightness);

			SystemUtils.setScreenBrightness(activity,
					AppConfig.readerNightBrightness);
		} else {
			AppConfig.readerDayBrightness = brightness;
			LocalSettings.getInstance().putInt(
					"BGLight_new", AppConfig.readerDayBrightness);

			SystemUtils.setScreenBrightness(activity, AppConfig.readerDayBrightness);
		}
	}

	/**
	 * Required by SeekBar.OnSeekBarChangeListener; all the work is done in onProgressChanged.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Shows the absolute speed between two resource strings, then clears every direction button
	 * and selects the one matching the current gravity only when the controller reports forward;
	 * the tip text is selected under the same condition.
	 */
	private void refreshAutoReadState() {
		int time = AutoReadController.getInstance().getSpeed();
		String str = activity.getResources().getString(R.string.auto_read_1)
				+ Math.abs(time)
				+ activity.getResources().getString(R.string.protocolview_4);
		SpannableString ss = new SpannableString(str);
		autoReadTimeText.setText(ss);
		autoReadTopView.setSelected(false);
		autoReadLeftView.setSelected(false);
		autoReadRightView.setSelected(false);
		autoReadBottomView.setSelected(false);
		if (AutoReadController.getInstance().isForward()) {
			autoReadTipText.setSelected(true);
			AutoReadBar.Gravity position = AutoReadController.getInstance().getGravity();
			if (position == AutoReadBar.Gravity.top_center) {
				autoReadTopView.setSelected(true);
			} else if (position == AutoReadBar.Gravity.bottom_center) {
				autoReadBottomView.setSelected(true);
			} else if (position == AutoReadBar.Gravity.center_left) {
				autoReadLeftView.setSelected(true);
			} else if (position == AutoReadBar.Gravity.center_right) {
				autoReadRightView.setSelected(true);
			}
		} else {
			autoReadTipText.setSelected(false);
		}
	}

}
