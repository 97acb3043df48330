/*
 * Owns one LoadingDialog per controller, created lazily on the first show and reused afterwards;
 * dismiss before any show does nothing.
 */
package jb.activity.mbook.utils;

import android.content.Context;

import jb.activity.mbook.ui.widget.LoadingDialog;

public class DialogController {

    private Context mContext;
    public LoadingDialog mDialog;

    public DialogController(Context c) {
        mContext = c;
    }

    public void show() {
        if (mDialog == null) {
            mDialog = new LoadingDialog(mContext);
        }
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
