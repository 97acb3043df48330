package com.norrobex;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;

import com.norrobex.util.ImageCache;
import com.norrobex.util.ToastUtils;
import com.norrobex.view.dialog.SmsCodeListener;

import jb.activity.mbook.NorroBexApplicationLike;

/**
 * 普通页面的基类：与 BaseFragmentActivity 相同，对话框交给 DialogPresenter；
 * 皮肤、夜间遮罩、语言变化的广播分别调用 applySkin、refreshOverlay、reloadData。
 *
 * @param <T> 页面自己的 presenter 类型
 */
public class BaseActivity<T> extends Activity implements ReaderDialogHost {
    protected T presenter;
    protected boolean enabled = true;
    protected boolean enterAnimEnabled = true;
    protected boolean exitAnimEnabled = true;
    protected boolean firstCreate = true;

    private DialogPresenter dialogPresenter;
    private LocalBroadcastManager localBroadcastManager;
    private String locale = NorroBexApplicationLike.getLocaleKey();
    private boolean resumed = false;
    private boolean languageChangePending = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("jb.activity.mbook.action.LANGUAGE_CHANGED".equals(action)) {
                reloadData();
                if (resumed) {
                    restartIfLocaleChanged();
                } else {
                    languageChangePending = true;
                }
            } else if ("jb.activity.mbook.action.LANGUAGE_CHANGED_NONEEDRESTAR".equals(action)) {
                reloadData();
            } else if ("jb.activity.mbook.action.SKIN_CHANGED".equals(action)) {
                applySkin();
            } else if ("jb.activity.mbook.action_NIGHT_MODE_TURN".equals(action)) {
                refreshOverlay();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("jb.activity.mbook.action.LANGUAGE_CHANGED");
        filter.addAction("jb.activity.mbook.action.LANGUAGE_CHANGED_NONEEDRESTAR");
        filter.addAction("jb.activity.mbook.action.SKIN_CHANGED");
        filter.addAction("jb.activity.mbook.action_NIGHT_MODE_TURN");
        localBroadcastManager.registerReceiver(receiver, filter);
        dialogPresenter = PresenterFactory.getInstance().createPresenter(this);
    }

    @Override
    protected void onStart() {
        if (languageChangePending) {
            languageChangePending = false;
            restartIfLocaleChanged();
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (languageChangePending) {
            languageChangePending = false;
            restartIfLocaleChanged();
        }
        dialogPresenter.onPageResumed();
        dialogPresenter.logEvent(getFunId());
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
        dialogPresenter.logEventWithText(getFunId(), getStatRecord());
        ImageCache.getInstance().clear();
    }

    @Override
    protected void onDestroy() {
        localBroadcastManager.unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void restartIfLocaleChanged() {
        if (!isFinishing() && !NorroBexApplicationLike.sameLocal(locale)) {
            locale = NorroBexApplicationLike.getLocaleKey();
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    /** 布局设置好之后、子类自己调用 applySkin 和加遮罩之前调用，子类可覆盖 */
    protected void initSkin() {
    }

    /** 皮肤变化时刷新界面，由子类覆盖 */
    protected void applySkin() {
    }

    /** 夜间模式变化时刷新遮罩，由子类覆盖 */
    protected void refreshOverlay() {
    }

    /** 语言变化时重新加载数据，由子类覆盖 */
    protected void reloadData() {
    }

    /** 统计用的页面功能号 */
    public int getFunId() {
        return 0;
    }

    /** 统计用的页面附加信息 */
    public String getStatRecord() {
        return dialogPresenter.getPageTag();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = dialogPresenter.createDialog(id);
        return dialog != null ? dialog : super.onCreateDialog(id);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (dialogPresenter.handleKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void onCancel(DialogInterface dialog) {
        dialogPresenter.onCancel(dialog);
    }

    /** 页面的 presenter（MVP 的 BaseView） */
    public void setPresenter(T presenter) {
        this.presenter = presenter;
    }

    /** presenter 的提示文字（同 BaseFragment） */
    public void showMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showShortToast(this, message);
        }
    }

    /** presenter 报告的错误：显示对应编号的对话框（同 BaseFragment） */
    public void showErrorCode(int errorCode) {
        showDialog(errorCode);
    }

    /** 发应用内广播（由 NorroBexApplicationLike 处理语言、皮肤切换） */
    protected void broadcastAction(String action) {
        localBroadcastManager.sendBroadcast(new Intent(action));
    }

    /** 分享窗口（已显示时关闭） */
    public void share(int type, String... messages) {
        dialogPresenter.toggleShareDialog(type, messages);
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return dialogPresenter.onKey(dialog, keyCode, event);
    }

    @Override
    public Object extractCode(String key) {
        return null;
    }

    @Override
    public void onSmsReceived(DialogInterface dialog, int which, int mode, String serverUrl) {
        dialogPresenter.onSmsReceived(dialog, which, mode, serverUrl);
    }

    @Override
    public void openBookShelfTab() {
        dialogPresenter.openBookShelfTab();
    }

    @Override
    public void hideMenu() {
        dialogPresenter.hideMenu();
    }

    @Override
    public void refreshView() {
        dialogPresenter.refreshView();
    }

    @Override
    public void onPageChanged() {
        dialogPresenter.onPageChanged();
    }

    @Override
    public void onReaderReady() {
        dialogPresenter.onReaderReady();
    }

    @Override
    public void showExitDialog() {
        dialogPresenter.showExitDialog();
    }

    @Override
    public void showShareDialog(int id, View view, String title, String msg, String okButton, String cancelButton,
                                String jsonId, String source) {
        dialogPresenter.showShareDialog(id, view, title, msg, okButton, cancelButton, jsonId, source);
    }

    @Override
    public void showReaderPopupText(SmsCodeListener smsCodeListener, int id, View view, String title, String msg,
                                    String okButton, String cancelButton, String jsonId, String source) {
        dialogPresenter.showReaderPopupText(smsCodeListener, id, view, title, msg, okButton, cancelButton, jsonId, source);
    }

    @Override
    public void showReaderPopup(SmsCodeListener smsCodeListener, int id, View view, int title, int msg, int okButton,
                                int cancelButton, String jsonId, String source) {
        dialogPresenter.showReaderPopup(smsCodeListener, id, view, title, msg, okButton, cancelButton, jsonId, source);
    }

    @Override
    public void cancelDialog(int id) {
        dialogPresenter.cancelDialog(id);
    }

    @Override
    public boolean isPageEnabled(int index) {
        return dialogPresenter.isPageEnabled(index);
    }

    @Override
    public void showPopupMenu(int action, View view, int title, int msg, int ok, int cancel, String jsonId,
                              String source, boolean cancelOnTouchOutside) {
        dialogPresenter.showPopupMenu(action, view, title, msg, ok, cancel, jsonId, source, cancelOnTouchOutside);
    }

    @Override
    public void showSelectionDialog() {
        dialogPresenter.showSelectionDialog();
    }

    @Override
    public void showBindPhoneDialog() {
        dialogPresenter.showBindPhoneDialog();
    }

    @Override
    public void showAlertDialog(int type, String title, String msg, int status) {
        dialogPresenter.showAlertDialog(type, title, msg, status);
    }
}
