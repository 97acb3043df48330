package jb.activity.mbook.ui.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 书架长按弹出的书籍操作框，内容视图由调用方给出
 */
public class EditBookDialog extends DialogFragment {
    private View customView;

    public void setCustomView(View customView) {
        this.customView = customView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (customView != null) {
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            dialog.setContentView(customView);
        }
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
