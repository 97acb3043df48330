/*
 * Builds and shows the dialogs of one host activity and turns its navigation requests into
 * intents. createDialog maps numeric ids to new or cached dialogs for the activity's
 * onCreateDialog, storing some in an id map that cancelDialog reads. The show methods build tip,
 * selection, bind-phone and reward dialogs, and most skip their work once the activity is
 * finishing. Navigation methods relaunch BookFragmentActivity with FLAG_ACTIVITY_CLEAR_TOP and a
 * bookFragment_side code. onSmsReceived routes dialog button results either to exit or to
 * ProtocolPageTool. Several tip dialogs and the protocol call cast the activity to
 * ReaderDialogHost, so the host must implement that interface.
 */
package com.norrobex;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.norrobex.account.UserManager;
import com.norrobex.feeList.FeeListDialog;
import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.protocol.ProtocolPageTool;
import com.norrobex.search.SearchRecomActivity;
import com.norrobex.stat.Statistics;
import com.norrobex.startup.StartupManager;
import com.norrobex.util.ScreenUtil;
import com.norrobex.util.ToastUtils;
import com.norrobex.view.dialog.BaseDialog;
import com.norrobex.view.dialog.BindPhoneDialog;
import com.norrobex.view.dialog.BookshelfMenuDialog;
import com.norrobex.view.dialog.ImmersiveDialog;
import com.norrobex.view.dialog.SmsCodeListener;
import com.norrobex.view.dialog.TipDialog;
import com.jb.kdbook.R;

import java.util.HashMap;

import jb.activity.mbook.bean.user.GGUserInfo;
import jb.activity.mbook.business.share.ShareDialog;
import jb.activity.mbook.business.reward.RewardDialog;
import jb.activity.mbook.business.selecter.dialog.SelectionDialog;
import jb.activity.mbook.ui.user.LoginActivity;

public class DialogPresenter implements ReaderDialogHost {

    /**
     * Dialogs by id for cancelDialog: createDialog stores ids 69905, 69911 and 69912, and
     * showSelectionDialog stores 69912; ids 69910 and 69906 are never put here, so cancelDialog
     * ignores them.
     */
    private HashMap<Integer, BaseDialog> dialogs = new HashMap<Integer, BaseDialog>();
    protected SelectionDialog selectorDialog;
    protected BindPhoneDialog bindPhoneDialog;
    protected RewardDialog bookDialog;
    private ShareDialog shareDialog;
    protected Activity activity = null;
    /**
     * initialize runs inside the constructor, so ScreenUtil and StartupManager are set up with the
     * activity and its launch intent as soon as PresenterFactory creates the presenter.
     */
    public DialogPresenter(Activity mActivity) {
        activity = mActivity;
        initialize();
    }

    public void initialize() {
        ScreenUtil.init(activity);
        StartupManager.getInstance(activity).init(activity,
                activity.getIntent());
    }

    /**
     * Returns null for unknown ids, which makes the activity fall back to the framework's
     * onCreateDialog.
     */
    public Dialog createDialog(int id) {
        Dialog dialog = null;

        if (id == 69905) {
            dialog = new BaseDialog(activity, R.style.dialog_tran);
        } else if (id == 69906) {
            // 创建后不作为返回值
            new FeeListDialog(activity, R.style.dialog_tran, this);
        } else if (id == 69911) {
            dialog = new ImmersiveDialog(activity, R.style.dialog_not_dim);
        } else if (id == 69912) {
            // Reuses the dialog built by showSelectionDialog, so both paths share one
            // SelectionDialog instance.
            if (selectorDialog != null) {
                dialog = selectorDialog;
            } else {
                dialog = new SelectionDialog(activity);
            }
        }

        // Only the dialogs built above are stored; for 69906 the variable is still null, so
        // nothing is stored and null is returned.
        if (dialog != null) {
            ((HashMap) dialogs).put(id, dialog);
        } else {
            // The bookshelf menu is created only on this fallback path and returned without being
            // stored, so cancelDialog(69910) has no effect.
            if (id == 69910) {
                dialog = new BookshelfMenuDialog(activity);
            }
        }

        return dialog;
    }

    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        // The menu key asks the activity to show dialog 69910, which the framework builds on first
        // use through onCreateDialog and then createDialog.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            activity.showDialog(69910);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // The search key opens the search screen; both handled keys return true so the
            // activity skips its default handling.
            Intent intent = new Intent(activity, SearchRecomActivity.class);
            activity.startActivity(intent);
            return true;
        }

        return false;
    }

    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public Activity getHostActivity() {
        return activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode,
                         android.view.KeyEvent event) {
        return false;
    }

    /**
     * These five methods differ only in the bookFragment_side extra (1 here; 2 hideMenu, 4
     * refreshView, 5 onPageChanged, 3 onReaderReady); CLEAR_TOP brings an existing
     * BookFragmentActivity forward and finishes the activities above it.
     */
    public void openBookShelfTab() {
        Intent intent = new Intent(activity, BookFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("bookFragment_side", 1);
        activity.startActivity(intent);
    }

    @Override
    public void hideMenu() {
        Intent intent = new Intent(activity, BookFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("bookFragment_side", 2);
        activity.startActivity(intent);
    }

    @Override
    public void refreshView() {
        Intent intent = new Intent(activity, BookFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("bookFragment_side", 4);
        activity.startActivity(intent);
    }

    @Override
    public void onPageChanged() {
        Intent intent = new Intent(activity, BookFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("bookFragment_side", 5);
        activity.startActivity(intent);
    }

    @Override
    public void onReaderReady() {
        Intent intent = new Intent(activity, BookFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("bookFragment_side",
                3);
        activity.startActivity(intent);
    }

    @Override
    public void showExitDialog() {
        if (!activity.isFinishing()) {
            // Uses id -2050, which onSmsReceived treats as the exit dialog: which -2050 with
            // actionType 1 starts BookFragmentActivity with book_exit.
            showShareDialog(-2050, null,
                    activity.getString(R.string.question_exit),
                    activity.getString(R.string.tip_title),
                    activity.getString(R.string.sure),
                    activity.getString(R.string.cancel), "", "");
        }
    }

    @Override
    public void showShareDialog(int id, View mView, String title, String msg,
                                String okButton, String cancelButton, String jsonId, String source) {
        if (!activity.isFinishing()) {

            // The activity itself is passed as the ReaderDialogHost; the cast throws
            // ClassCastException if the host does not implement it.
            TipDialog tipDialog = new TipDialog(activity,
                    (ReaderDialogHost) activity, id, mView, title, msg,
                    okButton, cancelButton, jsonId, source);
            tipDialog.show();
        }
    }

    @Override
    public void showReaderPopupText(SmsCodeListener smsCodeListener, int id, View mView, String title, String msg,
                                    String okButton, String cancelButton, String jsonId, String source) {
        if (!activity.isFinishing()) {
            // Unlike showShareDialog, the caller's SmsCodeListener is passed instead of the
            // activity.
            TipDialog tipDialog = new TipDialog(activity, smsCodeListener,
                    id, mView, title, msg, okButton, cancelButton, jsonId,
                    source);
            tipDialog.show();
        }
    }

    @Override
    public void showReaderPopup(SmsCodeListener smsCodeListener, int id, View mView,
                                int strTitle, int strMsg, int okButton, int cancelButton,
                                String jsonId, String source) {
        if (!activity.isFinishing()) {
            String title = null;
            // A title resource of 0 means no title (null); message and button ids are always
            // resolved, so they must be valid resources or getString throws.
            if (strTitle != 0) {
                title = activity.getString(strTitle);
            }
            String msg = activity.getString(strMsg);
            String ok = activity.getString(okButton);
            String cancel = activity.getString(cancelButton);
            showReaderPopupText(smsCodeListener, id, mView, title, msg, ok, cancel, jsonId, source);
        }
    }

    @Override
    public void cancelDialog(int id) {
        BaseDialog dialog = dialogs.get(id);
        if (dialog != null) {
            dialog.cancel();
        }
    }

    /**
     * Called from the activity on each resume with its page id; the pause counterpart below also
     * receives getPageTag(), which is empty here.
     */
    public void logEvent(int pageId) {
        Statistics.recordDeepIndex(pageId);
    }

    public void logEventWithText(int pageId, String msg) {
        Statistics.recordDeepStep(pageId, msg);
    }

    @Override
    public boolean isPageEnabled(int index) {
        return false;
    }

    public String getPageTag() {
        return "";
    }

    ;

    public void onPageResumed() {

    }

    ;

    @Override
    public void showPopupMenu(int action, View mView, int strTitle, int strMsg,
                              int okButton, int cancelButton, String jsonId, String source,
                              boolean canceledOnTouchOutside) {
        // Same resource handling as showReaderPopup, but the activity is the host and canceling by
        // touching outside follows the flag passed in.
        if (!activity.isFinishing()) {
            String title = null;
            if (strTitle != 0) {
                title = activity.getString(strTitle);
            }
            String msg = activity.getString(strMsg);
            String ok = activity.getString(okButton);
            String cancel = activity.getString(cancelButton);
            TipDialog d = new TipDialog(activity,
                    (ReaderDialogHost) activity, action, mView, title, msg, ok,
                    cancel, jsonId, source);
            d.setCanceledOnTouchOutside(canceledOnTouchOutside);
            d.show();
        }
    }

    @Override
    public void showSelectionDialog() {

        if (!activity.isFinishing()) {

            // Built once per presenter and registered under 69912, so cancelDialog(69912) and
            // createDialog(69912) reach the same instance; the isShowing check keeps a second call
            // from showing it again.
            if (selectorDialog == null) {
                selectorDialog = new SelectionDialog(activity);
                dialogs.put(69912, selectorDialog);
            }
            if (!selectorDialog.isShowing()) {
                selectorDialog.show();
            }
        }

    }

    @Override
    public void showBindPhoneDialog() {
        // The bind dialog is reused across calls; setOnDismissListener replaces the previous
        // listener each time, so only one dismiss handler is active.
        if (bindPhoneDialog == null) {
            bindPhoneDialog = new BindPhoneDialog(activity);
        }
        bindPhoneDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // After a successful binding, and only with a logged-in user, the new phone is
                // written into the cached user info and a user-info-changed broadcast is sent.
                if (bindPhoneDialog.getBindSucceeded()) {
                    GGUserInfo gUserinfo = UserManager.getInstance().getUserInfo();
                    if (gUserinfo != null) {
                        gUserinfo.setPhone(bindPhoneDialog.getPhone());
                        UserManager.sendUserInfoChangedBroadcast(activity, false);
                    }
                }
            }
        });
        if (!activity.isFinishing()) {
            bindPhoneDialog.show();
        }
    }

    @Override
    public void showAlertDialog(int type, String title, String msg, int status) {
        // With no logged-in user, a toast is shown and LoginActivity is opened instead of the
        // dialog.
        if (UserManager.getInstance().getUserInfo() == null) {
            ToastUtils.showLongToast(activity, activity.getString(R.string.bookfragmentactivity_1));
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } else {
            // One RewardDialog per presenter: it is created with the first arguments and reset
            // with new ones on later calls; it is shown only when not already visible and the
            // activity is not finishing.
            if (bookDialog == null) {
                bookDialog = new RewardDialog(activity, type, title, msg, status);
            }else{
                bookDialog.resetForBook(type, title, msg, status);
            }
            if (!activity.isFinishing() && !bookDialog.isShowing()) {
                bookDialog.show();
            }
        }
    }

    @Override
    public Object extractCode(String key) {
        return null;
    }

    @Override
    public void onSmsReceived(DialogInterface dialog, int which,
                                   int actionType, String serverUrl) {
        // Example: which -2050 with actionType 1 requests exit via book_exit; otherwise a
        // non-empty serverUrl is handed to ProtocolPageTool with the dialog. dialog.cancel() then
        // runs on every path, so the dialog must not be null.
        if (which == -2050 && actionType == 1) {
            Intent intent = new Intent(activity, BookFragmentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("book_exit", true);
            activity.startActivity(intent);
        } else if (serverUrl != null && serverUrl.length() > 0) {
            ProtocolPageTool.handleServerOrder((ReaderDialogHost) activity,
                    dialog, null, serverUrl, 0);
        }
        dialog.cancel();
    }

    /**
     * 显示分享窗口，已显示时关闭
     */
    public void toggleShareDialog(int type, String... messages) {
        // Created once and reused; the target is updated on every call, even one that only
        // dismisses.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(activity);
        }
        ShareDialog dialog = shareDialog;
        dialog.setShareTarget(type, messages);
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.show();
        }
    }

}
