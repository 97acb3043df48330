package com.norrobex;

import android.app.Activity;
import android.view.View;

import com.norrobex.view.dialog.SmsCodeListener;

/**
 * 承载对话框的页面（Activity 及其 DialogPresenter），也是 TipDialog 的按钮回调（SmsCodeListener）。
 * 名称与实际作用不完全一致，以 DialogPresenter 的实现为准：
 * hideMenu/refreshView/onPageChanged/onReaderReady 切换主界面的标签页，
 * showAlertDialog 显示打赏对话框。
 */
public interface ReaderDialogHost extends SmsCodeListener {

    Activity getHostActivity();

    void openBookShelfTab();

    void hideMenu();

    void refreshView();

    void onPageChanged();

    void onReaderReady();

    void showExitDialog();

    void showShareDialog(int id, View view, String title, String msg, String okButton, String cancelButton,
                         String jsonId, String source);

    void showReaderPopupText(SmsCodeListener smsCodeListener, int id, View view, String title, String msg,
                             String okButton, String cancelButton, String jsonId, String source);

    void showReaderPopup(SmsCodeListener smsCodeListener, int id, View view, int title, int msg, int okButton,
                         int cancelButton, String jsonId, String source);

    void cancelDialog(int id);

    boolean isPageEnabled(int index);

    void showPopupMenu(int action, View view, int title, int msg, int ok, int cancel, String jsonId, String source,
                       boolean cancelOnTouchOutside);

    void showSelectionDialog();

    void showBindPhoneDialog();

    void showAlertDialog(int type, String title, String msg, int status);
}
