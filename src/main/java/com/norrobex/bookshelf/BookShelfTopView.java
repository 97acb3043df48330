/*
 * Top bar of the bookshelf screen, with a title, a settings button, a button that opens
 * SignActivity and a sync loading view, plus a second TopView bar that slides in during batch
 * mode. Each constructor inflates the layout and wires clicks through initViews, which ends by
 * broadcasting a request for the menu message state. onClick routes every tap: the settings popup
 * works only outside batch mode, while the back and select-all buttons work only inside it and are
 * passed on to the BatchListener. The popup's entries dismiss it and then start import, history,
 * sync or multi-manage. setBookshelf must be called before the settings menu is first opened,
 * because the menu asks the fragment for its book count.
 */
package com.norrobex.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.analytics.agent.Analytics;
import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.fragment.BookShelfFragment;
import com.norrobex.fragment.BookShelfListener;
import com.norrobex.recentlyread.BookRecentlyReadActivity;
import com.norrobex.sign.SignActivity;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.ScreenUtil;
import com.norrobex.view.CloudSynchronyLoading;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;

import jb.activity.mbook.business.bookimport.activity.BookImportActivity;

public class BookShelfTopView extends FrameLayout implements View.OnClickListener {

	private Context context;
	private View placeholderView = null;

	private TextView titleView;
	private CloudSynchronyLoading syncLoadingView;

	private View settingView;
	private PopupWindow menuPopup;
	private View menuView;
	/**
	 * Popup position in window pixels, and the popup's width. They are computed on the first
	 * showSettingMenu call, and a menuWidth of 0 marks them as not yet computed.
	 */
	int menuX, menuY;
	private int menuWidth;

	private TopView topView;                //滑动出来的topview
	private BatchListener listener = null;

	/**
	 * Set by enterBatchMode and exitBatchMode; onClick uses it to ignore the buttons of whichever
	 * bar is not active.
	 */
	private boolean batchMode = false;
	private boolean hasNewMessage = false;
	TextView multiManageView;
	private BookShelfFragment bookshelfFragment;

	public BookShelfTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

    public BookShelfTopView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public BookShelfTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public void setBookshelf(BookShelfFragment bookshelf) {
		this.bookshelfFragment = bookshelf;
	}

	protected void initViews() {
		inflate(getContext(), R.layout.mb_book_shelf_topview, this);

		titleView = (TextView) findViewById(R.id.center_title);

		settingView = findViewById(R.id.fl_shelf_setting);
		settingView.setOnClickListener(this);
		findViewById(R.id.iv_sign_topview).setOnClickListener(this);

		syncLoadingView = (CloudSynchronyLoading) findViewById(R.id.synchronous_loading);

		topView = (TopView) findViewById(R.id.batchTopView);
		topView.getBackView().setOnClickListener(this);
		topView.getBatchSelect().setOnClickListener(this);
		topView.setBacktTitle(R.string.mb_book_shelf_topview_1);
		topView.setSelcetorVisibility(View.GONE);
		topView.setSearchVisibility(View.GONE);
		topView.setBatchselectVisibility(View.VISIBLE);

		sendMenuChangeBroadcast();
	}

	public void setBatchTopBackgroud(Drawable drawable) {
		topView.setBackgroundDrawable(drawable);
	}

	public void setDotDrawable(Drawable drawable) {

	}

	/** 记录是否有新消息（由消息变化广播告知） */
	public void setHasNewMessage(boolean hasNewMessage) {
		this.hasNewMessage = hasNewMessage;
	}

	/** 消息数变化后重新获取新消息状态 */
	public void updateMessageCount() {
		sendMenuChangeBroadcast();
	}

	/**
	 * Broadcasts a request to fetch the menu message state again; initViews and updateMessageCount
	 * both call it. Nothing is sent while context is null.
	 */
	public void sendMenuChangeBroadcast() {
		Intent intent = new Intent();
		intent.setAction("action_slidemeu_msg_change_reget");
		if (context != null) {
			context.sendBroadcast(intent);
		}
	}

	public void setBookShelfSlideTypeChangeCallback(BookShelfListener callback) {

	}

	@Override
	public void onClick(View v) {
		// Each branch is chosen by the tapped view. The settings, back and select-all checks also
		// require the matching mode, so a tap on the inactive bar's buttons does nothing.
		if (v == settingView && !batchMode) {
			showSettingMenu();

		} else if (v == topView.getBackView() && batchMode) {
			if (listener != null)
				listener.onBackFromBatch();

		} else if (v == topView.getBatchSelect() && batchMode) {
			if (listener != null)
				listener.onSelectAllClick();

		} else if (v.getId() == R.id.tv_multi_manage) {
			// The popup's entries exist only after showSettingMenu has built menuPopup, so
			// menuPopup is set whenever these branches run.
			menuPopup.dismiss();
			if (listener != null)
				listener.onManageClick();
			Analytics.onEvent(context, "user_multi_manage");

		} else if (v.getId() == R.id.tv_sync_book) {
			menuPopup.dismiss();
			// The sync call needs this view's context to be a BookFragmentActivity, or the cast
			// throws.
			BookshelfManager.getInstance().sync((BookFragmentActivity) this.getContext(), true);

		} else if (v.getId() == R.id.tv_import_book) {
			menuPopup.dismiss();
			Intent intent = new Intent(this.getContext(), BookImportActivity.class);
			this.getContext().startActivity(intent);
			Analytics.onEvent(context, "user_import_book");

		} else if (v.getId() == R.id.tv_history) {
			menuPopup.dismiss();
			Intent intent = new Intent(this.getContext(), BookRecentlyReadActivity.class);
			this.getContext().startActivity(intent);
			Analytics.onEvent(context, "user_scan_history");
		} else if (v.getId() == R.id.iv_sign_topview) {
			Intent intent = new Intent(context, SignActivity.class);
			context.startActivity(intent);
		}
	}

	private void showSettingMenu() {
		// Example: if dpToPx gives 3 px per dp on a screen 1080 px wide, the popup is 420 px wide
		// and starts at x = 1080 - 450 = 630. It then ends 30 px from the right edge, with its top
		// 30 px below the settings button.
		if (menuWidth == 0) {
			int[] xy = new int[2];
			settingView.getLocationInWindow(xy);
			menuY = xy[1] + settingView.getHeight() + ScreenUtil.dpToPx(context, 10.0F);
			menuX = ((int) ScreenUtil.screenWidth - ScreenUtil.dpToPx(context, 150.0F));
			menuWidth = ScreenUtil.dpToPx(context, 140.0F);
		}

		// The menu view is inflated only once. The multi-manage entry gets its listener below,
		// according to the book count, rather than here.
		if (menuView == null) {
			menuView = LayoutInflater.from(context).inflate(R.layout.layout_shelf_menu_setting, null);
			View syncView = menuView.findViewById(R.id.tv_sync_book);
			View importView = menuView.findViewById(R.id.tv_import_book);
			multiManageView = (TextView) menuView.findViewById(R.id.tv_multi_manage);
			syncView.setOnClickListener(this);
			importView.setOnClickListener(this);
			View historyView = menuView.findViewById(R.id.tv_history);
			historyView.setOnClickListener(this);

		}
		// Refreshed on every opening: with no books the entry is greyed out and made unclickable;
		// otherwise it gets a blue colour and this view as its listener.
		if (multiManageView != null) {
			if (bookshelfFragment.getBookCount() == 0) {
				multiManageView.setTextColor(0x55303030);
				multiManageView.setClickable(false);
			} else {
				multiManageView.setTextColor(0xFF68A2FD);
				multiManageView.setOnClickListener(this);
			}
		}

		if (menuPopup == null) {
			// The popup is created on the first opening, sized to menuWidth with wrap-content
			// height, and reused afterwards.
			menuPopup = new PopupWindow(this);
			menuPopup.setWidth(menuWidth);
			menuPopup.setHeight(LayoutParams.WRAP_CONTENT);
			menuPopup.setContentView(menuView);
			menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			menuPopup.setOutsideTouchable(false);
			menuPopup.setFocusable(true);
		}

		// NO_GRAVITY makes menuX and menuY offsets from the window's top-left corner.
		menuPopup.showAtLocation(settingView, Gravity.NO_GRAVITY, menuX, menuY);
	}

	/**
	 * Shows the batch bar before animating it in, so the animation runs on a visible view.
	 */
	public void enterBatchMode() {
		batchMode = true;
		topView.setVisibility(View.VISIBLE);
		AnimationHelper.slideInFromAboveShort(topView);
	}

	/**
	 * Clears the batch flag first, so onClick stops forwarding batch taps; it then starts the
	 * slide-out and hides the bar in the same call.
	 */
	public void exitBatchMode() {
		batchMode = false;
		AnimationHelper.slideOutUp(topView);
		topView.setVisibility(View.GONE);
	}

	public void onItemsAvailable() {
	}

	public void setBookShelfTopViewListenser(BatchListener listener) {
		this.listener = listener;
	}

	public void onBatchChanged(boolean isBatch) {

	}

	public void setAllSelect(Drawable drawable) {
		topView.getBatchSelectView().setImageDrawable(drawable);
	}

	/**
	 * Receives the batch bar's back and select-all taps and the multi-manage menu entry. Each call
	 * is skipped while no listener is set.
	 */
	public interface BatchListener {
		void onBackFromBatch();

		void onSelectAllClick();

		void onManageClick();

	}

	/**
	 * The animated change runs only when the requested visibility differs from the current one.
	 */
	public void setSyncVisibility(int visibility) {
		if (syncLoadingView != null && syncLoadingView.getVisibility() != visibility) {
			syncLoadingView.setVisibilityWithAnimation(visibility);
		}
	}
}
