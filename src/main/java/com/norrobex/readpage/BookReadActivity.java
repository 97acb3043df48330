/*
 * Hosts the book reading screen: a two-screen horizontal layout with a ReadHelpView at screen 0
 * and a FrameLayout holding the ReadMenuViewEx at screen 1. The "url" extra's funid parameter
 * picks the LocalReadController subclass that renders the book. The controller is built by
 * initController, on first resume or after a URL switch, and released on switchUrl, onNewIntent
 * and onDestroy. Lifecycle callbacks save the read position, register one broadcast receiver, set
 * brightness and screen timeout, and run the reading timer. Static helpers build reading URLs and
 * either start this activity or hand the URL straight to a new controller.
 */
package com.norrobex.readpage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.analytics.agent.Analytics;
import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.ReaderDialogHost;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.bookrecord.BookRecord;
import com.norrobex.bookshelf.BookshelfManager;
import com.norrobex.prefs.LocalSettings;
import com.norrobex.protocol.ProtocolConstants;
import com.norrobex.stat.Statistics;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.ToastUtils;
import com.norrobex.util.UrlParams;
import com.norrobex.view.HorizonScrollLayout;
import com.norrobex.view.dialog.TipDialog;
import com.jb.theme.ThemeStyle;
import com.jb.util.UiConstants;
import com.jb.cache.ReadPageView;
import com.jb.cache.ThemeManager;
import com.jb.kdbook.R;
import com.jb.pageview.RemarkSelector;
import com.jb.reader2.ChapterController;
import com.jb.reader2.LocalReadController;

import jb.activity.mbook.business.timerschedule.PeriodicTimerSchedule;
import jb.activity.mbook.utils.AppState;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.LogUtil;

public class BookReadActivity extends BaseActivity implements HorizonScrollLayout.OnScrollPositionListener, HorizonScrollLayout.OnScrollListener {
	/**
	 * Set in onCreate; cleared by exitActivity, and by onDestroy only when it still points at this
	 * activity. onDestroy releases the controller only when this slot is null or this activity, so
	 * an activity destroyed after a newer one took the slot leaves its controller unreleased.
	 */
	private static BookReadActivity instance = null;

	/**
	 * Passed to every PeriodicTimerSchedule this class creates; 120000 ms is two minutes.
	 */
	public static long sessionTimeout = 120000L;
	/**
	 * Screen 1 of scrollLayout; menuView is added to it in onCreate.
	 */
	protected ViewGroup containerView = null;

	/**
	 * Null until initController runs, and again after switchUrl, onNewIntent or onDestroy. Its
	 * type follows the funid of url.
	 */
	private LocalReadController controller = null;
	private String url = null;
	private ReadMenuViewEx menuView = null;
	private ReadHelpView readerView = null;
	private HorizonScrollLayout scrollLayout = null;
	/**
	 * Set when handleBack consumed a back key press. onKey then clears it instead of exiting on a
	 * -2043 tip dialog.
	 */
	private boolean backPressed = false;
	private BroadcastReceiver receiver;
	private int bookId;
	private PeriodicTimerSchedule readTimer;
	/**
	 * exitCount and cancelCount are bumped in onSmsReceived and reported by getStatRecord.
	 */
	private int exitCount;
	private int cancelCount;
	private String channelTag = null;
	/**
	 * Counts page changes made in portrait orientation only.
	 */
	int pageTurnCount = 0;

	public static BookReadActivity getInstance() {
		return instance;
	}

	public static void setInstance(BookReadActivity instance) {
		BookReadActivity.instance = instance;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int checkPermission(String permission, int pid, int uid) {
		return super.checkPermission(permission, pid, uid);
	}

	public ViewGroup getContainer() {
		return containerView;
	}

	public ReadHelpView getReaderView() {
		return readerView;
	}

	/**
	 * Acts only on screen 1, or when no layout exists yet. With override false and auto reading
	 * paused, it only drops the auto-read listener and leaves the menu hidden. Otherwise it stops
	 * auto reading and shows the menu out of fullscreen. onKeyUp passes true, so the menu key
	 * always opens the menu.
	 */
	public void toggleMenu(boolean override) {
		if (scrollLayout != null && scrollLayout.getCurScreen() != 1)
			return;
		if (controller != null && !override && controller.isAutoPaused()) {
			controller.removeAutoReadListener();
		} else {
			if (controller != null && controller.isAutoReading())
				controller.stopAutoRead();

			menuView.setVisibility(View.VISIBLE);
			menuView.refresh();
			SystemUtils.setFullscreen(this, false);
		}
	}

	/**
	 * The system screen-off timeout captured in onResume and restored in onPause; it stays -1
	 * until a read succeeds.
	 */
	int screenTimeout = -1;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Re-applies the layout-stable and low-profile flags on every focus change, on API 19 and
		// above.
		View decorView = getWindow().getDecorView();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	public boolean isMenuVisible() {
		return menuView.getVisibility() == View.VISIBLE;
	}

	public boolean openMenu() {
		return isPageEnabled(69907);
	}

	/**
	 * onCreate calls this right after adding the menu, so the reader starts fullscreen with the
	 * menu hidden.
	 */
	public void hideMenu() {
		menuView.setVisibility(View.GONE);
		SystemUtils.setFullscreen(this, true);

		if (controller != null)
			controller.removeAutoReadListener();
	}

	/**
	 * Returns false whatever override is; it only cancels dialog 69911 and re-enables menu touch.
	 */
	public boolean refreshMenu(boolean override) {
		cancelDialog(69911);
		refreshMenuView();
		return false;
	}

	/**
	 * -1 before onCreate has built the layout.
	 */
	public int getCurScreen() {
		return (scrollLayout == null) ? -1 : scrollLayout.getCurScreen();
	}

	/**
	 * True only when a scroll was started. handleBack treats false, meaning the screen is already
	 * current, as a possible unconsumed back press.
	 */
	public boolean switchScreen(int screen) {

		if (scrollLayout != null && scrollLayout.getCurScreen() != screen) {
			scrollLayout.smoothScrollToScreen(screen);

			return true;
		} else
			return false;
	}

	public boolean openUrl(String nextUrl) {
		showDialog(69911);

		// The funid comes from the current url, not nextUrl. Network read pages and -9 reuse the
		// controller, and any other funid rebuilds it through switchUrl.
		int funId = UrlParams.getIntParam(url, "funid");
		if (ProtocolConstants.isNetReadPage(funId) || -9 == funId) {
			controller.loadUrl(nextUrl);
		} else {
			switchUrl(nextUrl);
		}

		return true;
	}

	/**
	 * The old controller is released before initController so only one is alive. initController
	 * may leave controller null and finish the activity for an unknown funid.
	 */
	public boolean switchUrl(String nextUrl) {
		controller.release();
		controller = null;
		url = nextUrl;
		initController();
		switchScreen(1);
		return true;
	}

	@Override
	public void onScrollPositionChanged(int pageWidth, int pageHeight, int lastX, int newX, int lastY, int newY) {
		// Only horizontal movement counts. The menu and note popup are hidden so they do not stay
		// over a sliding screen.
		if (lastX != newX) {
			if (isMenuVisible()) {
				hideMenu();
			}
			RemarkSelector.dismissNotePopup();
		}
	}

	@Override
	public void onScreenChanged(int curScreen, int lastScreen) {

		if (curScreen == lastScreen)
			return;
		// Reaching screen 0 stops auto reading and refreshes the helper view with the current
		// segment.
		if (controller != null && curScreen == 0) {
			controller.stopAutoRead();
			updateReaderPage();
		}
	}

	public void updateReaderPage() {
		if (readerView != null) {
			// Reads from controller without a null check, so callers reach here with a controller
			// present.
			String position = controller.getCurSegmentInfo();
			readerView.refreshData(this, position);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Order matters: auto reading stops before the position is saved, and the scroll offset is
		// reset only after saveCurrentPosition has recorded it.
		if (controller != null) {
			controller.stopAutoRead();

			// getStatRecord also treats page mode 4 as a ChapterController. Only that mode
			// broadcasts "br_pid" with the segment info.
			if (controller.getPageMode() == 4) {
				Intent intent = new Intent();
				intent.setAction("br_pid");
				intent.putExtra("pid", controller.getCurSegmentInfo());
				sendBroadcast(intent);
			}
			ReadPageView readView = controller.getReadView();

			if (readView != null) {
				readView.saveCurrentPosition();
				controller.setScrollOffset(0, false);
			}
		}
		// Puts back the timeout read in onResume before applyScreenOffTimeoutSetting ran.
		SystemUtils.setScreenOffTimeout(this, this.screenTimeout);

		Statistics.reportStartup(true);

		if (readTimer != null) {
			readTimer.pause();
		}
	}

	public LocalReadController getController() {
		return controller;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		SystemUtils.setFullscreen(this, true);
	}

	private void exitActivity() {
		// Cleared before finish so getInstance returns null at once, ahead of onDestroy.
		instance = null;
		finish();
	}

	public void refreshMenuView() {
		if (menuView != null) {
			menuView.enableTouch();
		}
	}

	public void onPageChanged() {
		if (controller != null) {
			Configuration configuration = this.getResources().getConfiguration();
			if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
				pageTurnCount++;
				// onEvent runs only in portrait, for a ChapterController, when channelTag equals
				// "AD_OUPENG".
				if (!TextUtils.isEmpty(channelTag) && channelTag.equals("AD_OUPENG")&&controller instanceof ChapterController) {
					onEvent(controller.getBookIdString(), pageTurnCount);
				}
			}
		}
	}

	/**
	 * Mode 6 looks the book up as an online book and mode 9 in group 9; any other mode never finds
	 * a record. A found record gets its type changed, otherwise a record is added with the pending
	 * cover URL from AppConfig. bookID must parse as an int or parseInt throws.
	 */
	public static void addToBookshelf(Activity context, String bookID, String bookName, int pageMode) {
		BookRecord book = null;
		if (pageMode == 6) {
			book = BookDatabase.getInstance().findOnlineBook(Integer.parseInt(bookID));
		} else if (pageMode == 9) {
			book = BookDatabase.getInstance().findBookInGroup9(Integer.parseInt(bookID));
		}

		if (book == null)
			BookDatabase.getInstance().getOrAddBookOfType(Integer.parseInt(bookID), bookName, AppConfig.consumePendingCoverUrl(), pageMode);
		else
			BookDatabase.getInstance().updateBookType(book.bookId, pageMode);

		// Only mode 6 marks a pending network upload and starts a bookshelf sync.
		if (pageMode == 6) {
			BookshelfManager.getInstance().setPendingNetUpload(true);
			BookshelfManager.getInstance().sync(context, false);
		}
	}

	@Override
	public void onSmsReceived(DialogInterface dialog, int tipType, int event, String payMo) {
		// Every tip type has its dialog cancelled, but only -2043 is handled further. Event 1
		// saves the book and counts an exit, any other event counts a cancel, and both leave the
		// activity.
		dialog.cancel();
		if (tipType == -2043) {
			if (event == 1) {
				saveCurrentBook();
				Toast.makeText(this, getString(R.string.bookreadactivity_1), Toast.LENGTH_SHORT).show();
				exitCount++;
			} else {
				cancelCount++;
			}
			exitActivity();
		}
	}

	/**
	 * Only a ChapterController is added to the shelf, always as mode 6. setOnBookshelf runs for
	 * any controller, so controller must be non-null here.
	 */
	public void saveCurrentBook() {
		if (controller instanceof ChapterController) {
			ChapterController con = (ChapterController) controller;
			addToBookshelf(this, con.getBookIdString(), con.getBookNameOrDefault(),  6);
		}
		controller.setOnBookshelf(true);
	}

	@Override
	protected void onDestroy() {
		LogUtil.log("onDestroy>>>>> ");
		// Releases the controller before nulling it, under the instance rule on that field. The
		// receiver is unregistered only if registerReceivers ever ran.
		if (controller != null) {
			if (instance == null || this == instance) {
				LogUtil.log("onDestroy>>>>> mController.recycle();");
				controller.release();
			}
		}
		ThemeManager.getInstance(this).recycleInactiveThemes();
		controller = null;
		if (receiver != null)
			unregisterReceiver(receiver);
		if (readerView != null)
			readerView.refreshDirectory();

		SystemUtils.setFullscreen(this, false);

		if (readTimer != null) {
			readTimer.stop();
		}
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	void initController() {
		// Mapping: a network read funid gives 4 and a ChapterController, -8 gives 7 and a
		// LocalReadController, -9 gives 9 with only a toast and no controller, and any other funid
		// finishes the activity. The network check runs first, so it wins over -8 and -9.
		int pageType = -1;
		int funid = UrlParams.getIntParam(url, "funid");
		if (ProtocolConstants.isNetReadPage(funid))
			pageType = 4;
		else if (-8 == funid)
			pageType = 7;
		else if (-9 == funid)
			pageType = 9;

		switch (pageType) {
		case 4:
			controller = new ChapterController(this, this, url);
			break;
		case 7:
			controller = new LocalReadController(this, this, url);
			break;
		case 9:
			ToastUtils.showShortToast(this, "该书已下架!!");
			break;
		default:
			exitActivity();
			break;
		}

		// Only a created controller loads the URL; the -9 and unknown cases leave controller null.
		if (controller != null)
			controller.loadUrl(url);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registration happens once per activity, since registerReceivers returns early once the
		// receiver exists.
		registerReceivers();

		SystemUtils.setFullscreen(this, !isMenuVisible());
		// -1 hands brightness back to the system. Otherwise skin id 1 selects the night level and
		// any other id the day level.
		if (AppConfig.isAutoBrightness)
			SystemUtils.setScreenBrightness(this, -1);
		else {
			if (AppConfig.readerSkinId == 1)
				SystemUtils.setScreenBrightness(this, AppConfig.readerNightBrightness);
			else
				SystemUtils.setScreenBrightness(this, AppConfig.readerDayBrightness);
		}
		// A surviving controller just re-applies chapter data and refreshes the helper view. A
		// missing one, as after onNewIntent, is rebuilt here.
		if (controller != null) {
			ReadPageView readView = controller.getReadView();
			if (readView != null) {
				readView.applyChapterData(this, null);
				updateReaderPage();
			}
		} else
			initController();

		try {
			screenTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		SystemUtils.applyScreenOffTimeoutSetting(this);

		if (readTimer != null) {
			readTimer.start();
		}
		showPendingPrompt();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scrollLayout = new HorizonScrollLayout(this);

		// Runs before readerView exists, so only the layout background is themed here.
		applyBackground();
		setContentView(scrollLayout);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		readerView = new ReadHelpView(this);
		readerView.setLayoutParams(lp);
		containerView = new FrameLayout(this);
		containerView.setLayoutParams(lp);
		// Child order fixes the screen indexes: readerView is screen 0 and containerView is screen
		// 1.
		scrollLayout.addView(readerView);
		scrollLayout.addView(containerView);
		scrollLayout.setShadow(getResources().getDrawable(R.drawable.mb_slide_shadow_left));
		scrollLayout.setShadowWidth(getResources().getDimensionPixelSize(R.dimen.shadow_width));
		scrollLayout.setIsShadowRight(false);
		scrollLayout.setBounceScroll(false);
		scrollLayout.setTouchScroll(false);
		scrollLayout.setOnScrollListener(this);
		scrollLayout.setOnScrollPositionListenser(this);
		scrollLayout.setDoubleTouchForse2Scroll(true);

		scrollLayout.setCurScreen(1);

		String str = getIntent().getStringExtra("url");

		String key = "bookid";
		// bookid must be an integer, or parseInt throws and onCreate fails.
		String bookId = UrlParams.getString(str, key);
		this.bookId = Integer.parseInt(bookId);

		Bundle lastState = savedInstanceState;

		// With a saved bookid equal to the intent's, the URL gets the saved position appended. A
		// different bookid finishes the activity, and a missing or empty one uses the intent URL
		// unchanged.
		if (lastState != null) {
			String lastReadBookid = lastState.getString("lastReadBookid");

			if (lastReadBookid != null && lastReadBookid.length() > 0) {

				if (bookId.compareTo(lastReadBookid) == 0)
					str = restoreUrl(lastState, str);
				else {
					exitActivity();
					return;
				}
			}
		}

		url = str;

		ThemeManager.getInstance(this);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		menuView = new ReadMenuViewEx(this, null);
		containerView.addView(menuView);
		hideMenu();

		// instance is set only after the menu exists, since hideMenu and toggleMenu use menuView.
		instance = this;

		initSkin();

		// Skin id 1 means night, and onResume uses it to choose the night brightness.
		if (OverlayUtils.isNightModeOn(this)) {
			AppConfig.readerSkinId = 1;
		} else {
			AppConfig.readerSkinId = 2;
		}

		// A timer exists only for a non-empty URL with a non-empty AppConfig uid and a funid other
		// than -8.
		if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(AppConfig.getBuglyUid()) && UrlParams.getIntParam(str, "funid") != -8) {
			readTimer = new PeriodicTimerSchedule(this, 1, sessionTimeout, this.bookId);
		}

		Analytics.onEvent(this, "user_enter_read_page");
		AppState.currentPage = BookReadActivity.class.getSimpleName();

		LogUtil.log("onCreate>>>>> ");
	}

	/**
	 * promptShown allows at most one teaching flag to be cleared per activity, and the first flag
	 * takes priority over the second.
	 */
	public void showPendingPrompt() {
		if (!promptShown && LocalSettings.getInstance().isTeachingReadingMenu()) {
			promptShown = true;
			LocalSettings.getInstance().setTeachingReadingMenu(false);
		} else if (!promptShown && LocalSettings.getInstance().isTeachingReadingMenu2()) {
			promptShown = true;
			LocalSettings.getInstance().setTeachingReadingMenu2(false);
		}
	}

	@Override
	protected void refreshOverlay() {
		super.refreshOverlay();
	}

	public void applyBackground() {
		ThemeStyle readTheme = ThemeManager.applyCurrentTheme(this);

		Drawable bg = readTheme.getBackground();
		// A theme without a background drawable leaves the layout background unchanged.
		if (bg != null && scrollLayout != null) {
			scrollLayout.setBackgroundDrawable(bg);
		}

		if (readerView != null)
			readerView.applyTheme(readTheme);
	}

	/**
	 * Looks the book up by the saved primary key, defaulting to -1. Network pages get p and fwi;
	 * others get cid, ciic, seg and percent, the same names buildNetBookUrl writes.
	 */
	private String restoreUrl(Bundle savedInstanceState, String aURL) {
		int lastPK = savedInstanceState.getInt("lastReadBookPK", -1);
		BookRecord book = BookDatabase.getInstance().findBookById(lastPK);
		int funid = UrlParams.getIntParam(aURL, "funid");
		if (ProtocolConstants.isNetReadPage(funid)) {
			aURL = UrlParams.appendParam(aURL, "p", book.chapterId);
			aURL = UrlParams.appendParam(aURL, "fwi", book.charIndex);
		} else {
			aURL = UrlParams.appendParam(aURL, "cid", book.chapterId);
			aURL = UrlParams.appendParam(aURL, "ciic", book.charIndex);
			aURL = UrlParams.appendParam(aURL, "seg", book.segmentId);
			aURL = UrlParams.appendParam(aURL, "percent", book.progress);
		}

		return aURL;
	}

	/**
	 * Read and set only by showPendingPrompt.
	 */
	boolean promptShown = false;

	private void registerReceivers() {
		// One receiver serves all five actions and stays registered until onDestroy.
		// Battery-changed is a sticky broadcast, so registering delivers the current level at
		// once.
		if (receiver == null) {
			IntentFilter tickFilter = new IntentFilter();
			tickFilter.addAction(Intent.ACTION_TIME_TICK);
			IntentFilter batteryFilter = new IntentFilter();
			batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			IntentFilter phoneFilter = new IntentFilter();
			phoneFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			IntentFilter pageModeFilter = new IntentFilter();
			pageModeFilter.addAction("broadcast_pagemode_change");
			IntentFilter refreshBookFilter = new IntentFilter();
			refreshBookFilter.addAction("broadcast_read_data_chg");

			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					boolean update = false;
					String action = intent.getAction();
					if ("broadcast_pagemode_change".equals(action)) {
						if (controller != null) {
							// With HTML content and AppConfig.pageTurnEffect equal to that effect
							// name, the change is refused with a toast naming the effect.
							// Otherwise the read view re-applies chapter data.
							if (controller.isHtml() && "上下滑屏".equals(AppConfig.pageTurnEffect)) {
								Toast.makeText(BookReadActivity.this, BookReadActivity.this.getString(R.string.bookreadactivity_2) + "上下滑屏", Toast.LENGTH_SHORT).show();
							} else {
								ReadPageView readView = controller.getReadView();
								if (readView != null) {
									readView.applyChapterData(BookReadActivity.this, null);
								}
							}
						}
					} else if ("broadcast_read_data_chg".equals(action)) {
						if (controller != null) {
							ReadPageView readView = controller.getReadView();
							if (readView != null) {
								readView.resetPages();
							}
						}
					} else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
						// A phone state change saves the reading position right away.
						if (controller != null && controller.getReadView() != null)
							controller.getReadView().saveCurrentPosition();
					} else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
						int level = intent.getIntExtra("level", -1);
						int scale = intent.getIntExtra("scale", -1);
						// Integer percentage: level 45 of scale 50 gives 45 * 100 / 50 = 90. A
						// missing extra or zero scale is ignored, so no redraw happens.
						if (level >= 0 && scale > 0) {
							UiConstants.maxItems = level * 100 / scale;
							update = true;
						}
					} else if (Intent.ACTION_TIME_TICK.equals(action)) {
						update = true;
					}

					// Clock ticks and valid battery readings redraw the read view.
					if (update && controller != null) {
						controller.refreshReadView();
					}
				}

			};

			registerReceiver(receiver, tickFilter);
			registerReceiver(receiver, batteryFilter);
			registerReceiver(receiver, phoneFilter);
			registerReceiver(receiver, pageModeFilter);
			registerReceiver(receiver, refreshBookFilter);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// The new URL replaces the old one, and the controller is released so the onResume that
		// follows rebuilds it through initController.
		url = intent.getStringExtra("url");
		if (controller != null) {
			readerView.reset();
			scrollLayout.snapToScreen(1);
			controller.release();
			controller = null;
		}

		// A timer is created only if none exists yet, and bookId is updated only on that path.
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(AppConfig.getBuglyUid()) && readTimer == null && UrlParams.getIntParam(url, "funid") != -8) {
			bookId = Integer.parseInt(UrlParams.getString(url, "bookid"));
			readTimer = new PeriodicTimerSchedule(this, 1, sessionTimeout, bookId);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saved only when a URL and read view exist. onCreate compares lastReadBookid with the
		// intent's bookid, and restoreUrl uses lastReadBookPK.
		if (url != null && url.length() > 0 && controller != null && controller.getReadView() != null) {
			controller.getReadView().saveCurrentPosition();

			outState.putString("lastReadBookid", controller.getBookIdString());
			outState.putInt("lastReadBookPK", controller.getBookId());
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		// On back in a -2043 tip dialog, a press already consumed by onKeyDown only clears
		// backPressed. Any other press exits. The result always comes from super.
		if (keyCode == KeyEvent.KEYCODE_BACK && dialog instanceof TipDialog) {
			int tipType = ((TipDialog) dialog).getTipType();
			if (tipType == -2043) {

				if (backPressed)
					backPressed = false;
				else
					exitActivity();

			}
		}
		return super.onKey(dialog, keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean restData = true; // 消耗了
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// If handleBack did not consume back, it exits when no menu is shown and otherwise
			// hides the menu. Volume and D-pad keys turn pages only with the menu hidden and in
			// debug render or auto reading. All other keys go to super.
			if (handleBack(true))
				backPressed = true;
			else if (!isMenuVisible()) {
				exitActivity();
			} else
				hideMenu();

		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

			if (!isMenuVisible()) {
				if (controller != null && (AppConfig.isDebugRender || controller.isAutoReading())) {
					if (controller.isAutoReading()) {
						Statistics.incrementBehaviorCount("menu_auto_read_volume_click");
					}
					RemarkSelector.getInstance().reset(false);
					RemarkSelector.dismissNotePopup();
					controller.handlePageKey(keyCode);
				} else
					restData = super.onKeyDown(keyCode, event);
			} else
				restData = super.onKeyDown(keyCode, event);
		} else
			restData = super.onKeyDown(keyCode, event);
		return restData;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean res = true;
		// The menu key hides a visible menu only while a ReadPageView instance exists. Otherwise
		// it forces the menu open.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (ReadPageView.getInstance() != null && isMenuVisible()) {
				hideMenu();
			} else {
				toggleMenu(true);
			}
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			hideMenu();
			res = super.onKeyUp(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// Uses the same condition as onKeyDown, so the key-up of a page-turn key is consumed
			// too and counted.
			if (!isMenuVisible()) {
				if ((AppConfig.isDebugRender || (controller != null && controller.isAutoReading()))) {
					Statistics.incrementBehaviorCount("read_page_use_volume");
				} else
					res = super.onKeyUp(keyCode, event);
			} else
				res = super.onKeyUp(keyCode, event);
		} else
			res = super.onKeyUp(keyCode, event);

		return res;
	}

	public boolean handleBack(boolean backOrDrop) {
		boolean result = true; // 消耗了
		// The popup is dismissed and the selector reset before any branch. Example: screen 1, menu
		// hidden, no popup, no auto reading, not special mode: switchScreen(1) returns false, so
		// the result is false and onKeyDown exits.
		boolean removeNotePopup = RemarkSelector.dismissNotePopup();
		RemarkSelector.getInstance().reset(true);
		if (isMenuVisible() && !removeNotePopup)
			hideMenu();
		else if (controller != null && controller.isAutoReading())
			controller.stopAutoRead();
		else if (getCurScreen() == 0 ? !readerView.isEditing() : !removeNotePopup) {

			if (!switchScreen(1))
				result = controller != null && controller.isSpecialMode();

		}
		return result;
	}

	@Override
	public int getFunId() {
		// -1 when url has no funid.
		return UrlParams.getIntWithDefault(this.url, "funid", -1);
	}

	@Override
	public String getStatRecord() {
		// "" with no controller or no book id/name. Page mode 4 reports the id and bookshelf flag
		// with type -1; other modes report the name and book type.
		if (controller == null)
			return "";

		String bk = null;

		boolean onBookshelf = true;
		int bktp = -1;
		if (controller.getPageMode() == 4) {
			ChapterController controllerTMP = (ChapterController) controller;
			onBookshelf = controllerTMP.isOnBookshelf();
			bk = controllerTMP.getBookIdString();
		} else {
			bk = controller.getBookNameOrDefault();
			bktp = controller.getBookType();
		}
		if (TextUtils.isEmpty(bk))
			return "";
		return Statistics.formatEncodedRecord(bk, bktp, controller.getScrollOffset(), onBookshelf ? 1 : 0, exitCount, cancelCount);
	}

	public static void openBookById(Context context, int bookID, String paramsURL) {

		BookRecord book;
		// A stored online record opens at its saved chapter and character index. Otherwise the
		// book opens with pk -1 and chapter 0, and paramsURL is passed as the book name.
		if ((book = BookDatabase.getInstance().findOnlineBook(bookID)) != null) {
			openBookByPk(context, bookID, book.bookId, book.name, book.chapterId, book.charIndex);
		} else {
			openBookByPk(context, bookID, -1, paramsURL, 0, 0);
		}
	}

	public static void openReadUrl(Context context, String url) {
		int funid = UrlParams.getIntParam(url, "funid");

		LocalReadController controller = null;

		// Network pages show dialog 69911 on a non-finishing activity and load through a new
		// ChapterController; context must be an Activity because of the cast. -8 starts this
		// activity directly, -9 only shows the dialog, and any other funid does nothing.
		if (ProtocolConstants.isNetReadPage(funid)) {
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				if (!activity.isFinishing()) {
					activity.showDialog(69911);
				}
			}
			controller = new ChapterController((Activity) context, null, url);
		} else if (-8 == funid) {
			startReadActivity(context, url);
		} else if (-9 == funid) {
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				if (!activity.isFinishing()) {
					activity.showDialog(69911);
				}
			}
		}
		if (controller != null) {
			controller.loadUrl(url);
		}
	}

	public static void openUrlWithOptions(Context context, String url, String[] keys, String[] values) {
		int funid = UrlParams.getIntParam(url, "funid");
		// Only network read pages are opened; keys and values go to loadUrl alongside the URL.
		if (ProtocolConstants.isNetReadPage(funid)) {
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				if (!activity.isFinishing()) {
					activity.showDialog(69911);
				}
			}
			LogUtil.log("open:" + url);
			ChapterController controller = new ChapterController((Activity) context, null, url);
			controller.loadUrl(url, keys, values);
		}
	}

	public static void openBook(Context context, int pageMode, Object bookid, long bookpk, String aBookName, int chapterId, int charIndex) {
		String url = buildBookUrl(pageMode, bookid, bookpk, aBookName, chapterId, charIndex, -1);
		openReadUrl(context, url);
	}

	public static String buildBookUrl(int pageMode, Object bookid, long bookpk, String aBookName, int chapterId, int charIndex, int isbookMark) {
		String url = UrlParams.buildUrl(pageMode);
		url = UrlParams.appendParam(url, "bookid", bookid);
		url = UrlParams.appendParam(url, "bpky", bookpk);
		url = UrlParams.appendParam(url, "bookname", aBookName);
		url = UrlParams.appendParam(url, "p", chapterId);
		url = UrlParams.appendParam(url, "fwi", charIndex);
		url = UrlParams.appendParam(url, "isuser", 1);
		url = UrlParams.appendParam(url, "iprt", 0);
		url = UrlParams.appendParam(url, "isbookMark", isbookMark);
		url = UrlParams.appendParam(url, "pft", 0);
		// ishtml is appended when HTML is enabled and stripped otherwise, so the flag always
		// follows the current setting.
		if (AppConfig.isHtmlEnabled()) {
			url = UrlParams.appendParam(url, "ishtml", 1);
		} else {
			url = UrlParams.removeParam(url, "ishtml");
		}
		return url;
	}

	public static void openBookByPk(Context context, Object bookID, long bookPK, String aBookName, int chapterId, int charIndex) {
		// Always uses page mode 4009.
		openBook(context, 4009, bookID, bookPK, aBookName, chapterId, charIndex);
	}

	public static void openOfflineBook(Context context, Object bookID, long bookPK, String aBookName, int chapterId, int charIndex) {
		// Builds a funid -9 URL with the same parameters as buildBookUrl, minus pft.
		String url = UrlParams.buildUrl(-9);
		url = UrlParams.appendParam(url, "bookid", bookID);
		url = UrlParams.appendParam(url, "bpky", bookPK);
		url = UrlParams.appendParam(url, "bookname", aBookName);
		url = UrlParams.appendParam(url, "p", chapterId);
		url = UrlParams.appendParam(url, "fwi", charIndex);
		url = UrlParams.appendParam(url, "isuser", 1);
		url = UrlParams.appendParam(url, "iprt", 0);
		url = UrlParams.appendParam(url, "isbookMark", -1);
		if (AppConfig.isHtmlEnabled()) {
			url = UrlParams.appendParam(url, "ishtml", 1);
		} else {
			url = UrlParams.removeParam(url, "ishtml");
		}
		openReadUrl(context, url);
	}

	public static void openNetBook(Context context, long bookid, String aBookName, int bookType, int grasp, int seg, int isbookMark, int charIndex, float prog) {

		String url = buildNetBookUrl(bookid, aBookName, bookType, grasp, seg, isbookMark, charIndex, prog);
		openReadUrl(context, url);
	}

	public static void startReadActivity(Context context, String url) {
		if (context instanceof ReaderDialogHost)
			((ReaderDialogHost) context).cancelDialog(69911);

		Intent intent = new Intent();
		intent.setClass(context, BookReadActivity.class);
		// Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	public static String buildNetBookUrl(long bookid, String aBookName, int bookType, int grasp, int seg, int isbookMark, int charIndex, float prog) {
		String url = UrlParams.buildUrl(-8);
		url = UrlParams.appendParam(url, "bookid", bookid);
		url = UrlParams.appendParam(url, "flph", aBookName);
		url = UrlParams.appendParam(url, "bktp", bookType);
		// -1 for grasp or seg and -2 for prog mean "omit". Example: grasp 3, seg -1, prog -2 adds
		// only cid=3, then isbookMark and ciic.
		if (grasp != -1) {
			url = UrlParams.appendParam(url, "cid", grasp);
		}
		if (seg != -1) {
			url = UrlParams.appendParam(url, "seg", seg);
		}
		if (prog != -2) {
			url = UrlParams.appendParam(url, "percent", prog);
		}
		url = UrlParams.appendParam(url, "isbookMark", isbookMark);
		url = UrlParams.appendParam(url, "ciic", charIndex);
		return url;
	}

	public void onEvent(String tag1, int tag2) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any returning child activity drops the auto-read listener.
		if (controller != null)
			controller.removeAutoReadListener();
	}
}
