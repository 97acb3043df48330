/*
 * Base activity that records its lifecycle stage, reacts to language, skin and night-mode
 * broadcasts sent through LocalBroadcastManager, and hands dialog, key and navigation requests to
 * a DialogPresenter. onCreate registers the receiver and builds the presenter, and onDestroy
 * unregisters the receiver. Most ReaderDialogHost methods in between just forward to that
 * presenter. A language change that arrives while the page is resumed restarts it at once.
 * Otherwise a pending flag is set and consumed by onStart or onResume. Subclasses change behaviour
 * by overriding the empty hooks rather than the receiver itself.
 */
package com.norrobex;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;

import com.norrobex.util.ImageCache;
import com.norrobex.view.dialog.SmsCodeListener;

import jb.activity.mbook.NorroBexApplicationLike;

public class BaseFragmentActivity extends FragmentActivity implements ReaderDialogHost {
	private LocalBroadcastManager localBroadcastManager;
	private BroadcastReceiver dynamicReceiver;
	/**
	 * Lets the anonymous receiver call handleOtherBroadcast on this activity, so a subclass
	 * override is the one reached.
	 */
	private BaseFragmentActivity self = this;
	/**
	 * Set first thing in each lifecycle callback; the receiver reads it to decide whether a locale
	 * restart may run now (only in RESUME) or must wait.
	 */
	private PageState state = PageState.CREATE;
	private String locale = NorroBexApplicationLike.getLocaleKey();
	/**
	 * Set by the receiver when a language change arrives outside RESUME; whichever of onStart or
	 * onResume runs next clears it and runs the check, so the restart is attempted once.
	 */
	private boolean languageChangePending = false;

	public enum PageState {
		CREATE, START, RESTART, RESUME, PAUSE, STOP, DESTROY
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		state = PageState.CREATE;
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("jb.activity.mbook.action.LANGUAGE_CHANGED");
		filter.addAction("jb.activity.mbook.action.LANGUAGE_CHANGED_NONEEDRESTAR");
		filter.addAction("jb.activity.mbook.action.SKIN_CHANGED");
		filter.addAction("jb.activity.mbook.action_NIGHT_MODE_TURN");
		// Subclass actions must be added here, before registration; the filter is not consulted
		// again after registerReceiver.
		configureFilter(filter);
		localBroadcastManager.registerReceiver(languageReceiver, filter);

		presenter = PresenterFactory.getInstance().createPresenter(this);
	}

	/**
	 * Called when the activity is becoming visible to the user.
	 */
	@Override
	protected void onStart() {
		state = PageState.START;
		// Handles a language change that arrived while the activity was stopped; the flag is
		// cleared first so onResume does not repeat the check.
		if (languageChangePending) {
			languageChangePending = false;
			restartIfLocaleChanged();
		}
		super.onStart();
	}

	/**
	 * Called after stop and before start
	 */
	@Override
	protected void onRestart() {
		state = PageState.RESTART;
		super.onRestart();
	}

	@Override
	protected void onResume() {
		state = PageState.RESUME;
		super.onResume();
		// Covers a change deferred after onStart had already run, for example one received during
		// START.
		if (languageChangePending) {
			languageChangePending = false;
			restartIfLocaleChanged();
		}
		// Notifies the presenter, then records getPageId() through Statistics.recordDeepIndex;
		// with the default getPageId this is 0.
		presenter.onPageResumed();
		presenter.logEvent(getPageId());
	}

	/**
	 * Called when the system is about to start resuming a previous activity.
	 */
	@Override
	protected void onPause() {
		state = PageState.PAUSE;
		super.onPause();
		// Records the page id together with getPageTag(), which is empty from the default
		// presenter, and empties the shared ImageCache singleton on every pause.
		presenter.logEventWithText(getPageId(), getPageTag());
		ImageCache.getInstance().clear();
	}

	/**
	 * Called when the activity is no longer visible to the user.
	 */
	@Override
	protected void onStop() {
		state = PageState.STOP;
		super.onStop();
	}

	/**
	 * Called before the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		state = PageState.DESTROY;
		localBroadcastManager.unregisterReceiver(languageReceiver);
		super.onDestroy();
		if (dynamicReceiver != null) {
			unregisterReceiver(dynamicReceiver);
		}
	}

	/**
	 * 添加IntentFilter的处理，之后再注册由子类负责处理的广播，通过handleOtherBroadcast方法分发处理
	 *
	 * @param filter
	 */
	protected void configureFilter(IntentFilter filter) {

	}

	/**
	 * 由子类负责处理未知的广播
	 *
	 * @param context
	 * @param intent
	 */
	protected void handleOtherBroadcast(Context context, Intent intent) {

	}

	/**
	 * 处理广播消息
	 */
	protected BroadcastReceiver languageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Restart-capable language change: subclasses are notified first, then the locale
			// check either runs now or is deferred, depending on state.
			if ("jb.activity.mbook.action.LANGUAGE_CHANGED".endsWith(intent.getAction())) { // 语言变化
				onLanguageChanged();
				// 语言发生了变化
				if (state == PageState.RESUME) {
					// 如果本方法是在RESUME阶段被调用，立即检查并重新启动页面
					restartIfLocaleChanged();
				} else {
					// 非RESUME阶段（例如：从后台切换到界面）不能重新启动页面
					// 在onStart里进行检查和重新启动页面
					languageChangePending = true;
				}
			} else if ("jb.activity.mbook.action.LANGUAGE_CHANGED_NONEEDRESTAR".equals(intent.getAction())) { // 语言变化
				onLanguageChanged();
			} else if ("jb.activity.mbook.action.SKIN_CHANGED".equals(intent.getAction())) { // 皮肤变化
				onSkinChanged();
			} else if ("jb.activity.mbook.action_NIGHT_MODE_TURN".equals(intent.getAction())) { // 夜间模式变化
				onNightModeChanged();
			} else {
				// Any action not matched above, including those a subclass added in
				// configureFilter, goes to the subclass hook.
				self.handleOtherBroadcast(context, intent);
			}
		}
	};

	/**
	 * 语言变化时调用该方法
	 *
	 */
	protected void onLanguageChanged() {

	}

	/**
	 * 皮肤选择后，刷新界面，子类可以直接覆盖本方法，或者不覆盖本方法而改为覆盖onSkinRefresh方法
	 */
	protected void onSkinChanged() {
		onSkinRefresh();
	}

	/**
	 * 切换为夜间模式后，刷新界面，子类可以直接覆盖本方法，或者不覆盖本方法而改为覆盖onNightModeRefresh方法
	 */
	protected void onNightModeChanged() {
		onNightModeRefresh();
	}

	/**
	 * 语言变化时，检查并重新加载页面。
	 */
	protected void restartIfLocaleChanged() {
		// Relaunches only when sameLocal reports a mismatch. Example: the stored key is A and the
		// app is now on B, so locale becomes B, this instance finishes, and the same intent,
		// extras included, starts a new instance.
		if (NorroBexApplicationLike.sameLocal(locale) == false) {
			// 只要进行了一次更新，后面广播到达后locale已发生了变化，不会重复尝试重新加载页面
			locale = NorroBexApplicationLike.getLocaleKey();
			Intent intent = getIntent();
			finish();
			startActivity(intent);
		}
	}

	/**
	 * 皮肤变化时刷新界面，由子类覆盖
	 */
	protected void onSkinRefresh() {
	}

	protected void onNightModeRefresh() {
	}

	/**
	 * The presenter gets the first chance to build the dialog for an id (69910 gives a bookshelf
	 * menu); a null result falls back to the framework default.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = presenter.createDialog(id);
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Menu and search keys are consumed by the presenter and return true; any other key goes
		// to the framework.
		if (presenter.handleKeyUp(keyCode, event)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private DialogPresenter presenter = null;

	public void onCancel(DialogInterface dialog) {
		presenter.onCancel(dialog);
	}

	@Override
	public Activity getHostActivity() {
		return this;
	}

	public boolean onKey(DialogInterface dialog, int keyCode,
						 android.view.KeyEvent event) {
		return presenter.onKey(dialog, keyCode, event);
	}

	@Override
	public Object extractCode(String key) {
		return null;
	}

	@Override
	public void onSmsReceived(DialogInterface dialog, int which, int mode,
								   String serverUrl) {
		presenter.onSmsReceived(dialog, which, mode, serverUrl);
	}

	@Override
	public void openBookShelfTab() {
		presenter.openBookShelfTab();
	}

	@Override
	public void hideMenu() {
		presenter.hideMenu();
	}

	@Override
	public void refreshView() {
		presenter.refreshView();
	}

	@Override
	public void onPageChanged() {
		presenter.onPageChanged();
	}

	@Override
	public void onReaderReady() {
		presenter.onReaderReady();
	}

	@Override
	public void showExitDialog() {
		presenter.showExitDialog();
	}

	@Override
	public void showShareDialog(int id, View mView, String title, String msg, String okButton, String cancelButton, String jsonId, String source) {
		presenter.showShareDialog(id, mView, title, msg, okButton, cancelButton, jsonId, source);
	}

	@Override
	public void showReaderPopupText(SmsCodeListener smsCodeListener, int id, View mView, String title, String msg, String okButton, String cancelButton, String jsonId, String source) {
		presenter.showReaderPopupText(smsCodeListener, id, mView, title, msg, okButton, cancelButton, jsonId, source);
	}

	@Override
	public void showReaderPopup(SmsCodeListener smsCodeListener, int id, View mView, int strTitle, int strMsg, int okButton, int cancelButton, String jsonId, String source) {
		presenter.showReaderPopup(smsCodeListener, id, mView, strTitle, strMsg, okButton, cancelButton, jsonId, source);
	}

	@Override
	public void cancelDialog(int id) {
		presenter.cancelDialog(id);
	}

	@Override
	public boolean isPageEnabled(int index) {
		return presenter.isPageEnabled(index);
	}

	public int getPageId() {
		// Page id 0 is what the resume and pause statistics record unless a subclass returns
		// another value.
		return 0;
	}

	public String getPageTag() {
		return presenter.getPageTag();
	}

	@Override
	public void showPopupMenu(int action, View view, int title, int msg, int ok, int cancel, String jsonId, String source, boolean ba) {
		presenter.showPopupMenu(action, view, title, msg, ok, cancel, jsonId, source, ba);
	}

	@Override
	public void showSelectionDialog() {
		presenter.showSelectionDialog();
	}

	@Override
	public void showBindPhoneDialog() {
		presenter.showBindPhoneDialog();
	}

	@Override
	public void showAlertDialog(int type, String title, String msg, int status) {
		presenter.showAlertDialog(type, title, msg, status);
	}
}
