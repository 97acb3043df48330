/*
 * Shows an update prompt built from an UpdateBean that is passed in through setUpdateBean before
 * the dialog is created. onCreateDialog builds a centered window with no title, binds its views,
 * and fills in the title, the version header and the introduction text. A bean whose update type
 * is "2" makes the prompt non-cancellable and hides the cancel button. onViewClick handles both
 * buttons: confirming broadcasts the download URL to whatever receiver listens for the update
 * action, and either button then dismisses the dialog.
 */
package jb.activity.mbook.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.UpdateBean;
import jb.activity.mbook.utils.DensityUtils;
import com.norrobex.util.ScreenUtil;

public class GGVersionDialog extends DialogFragment {


    //dialog标题
    @BindView(R.id.update_tv_title)
    TextView update_tv_title;
    @BindView(R.id.update_tv_header)
    TextView update_tv_header;
    @BindView(R.id.update_tv_container)
    TextView update_tv_container;
    @BindView(R.id.update_tv_cancel)
    TextView update_tv_cancel;
    @BindView(R.id.update_tv_ok)
    TextView update_tv_ok;

    /**
     * Null until setUpdateBean is called; with null the dialog keeps the layout's default texts
     * and the confirm button returns without dismissing.
     */
    UpdateBean updateBean;

    public void setUpdateBean(UpdateBean updateBean) {
        this.updateBean = updateBean;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.dialog_tran);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.mvp_layout_dialog_update);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        //设置属性
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams params = window.getAttributes();
        // Leaves a 20dp margin on each side: if 20dp converts to 60px on a 1080px-wide screen, the
        // width is 1080 - 120 = 960px.
        params.width = ScreenUtil.getScreenWidthPx(getActivity()) - DensityUtils.dpToPx(20.0F) * 2;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Must come after setContentView, since the bindings look the views up in the dialog's
        // content.
        ButterKnife.bind(this, dialog);
        dialog.setCanceledOnTouchOutside(false);
        if (updateBean != null) {
            // Both the Dialog and the fragment are made non-cancellable, so the back key cannot
            // close a type "2" prompt, and with the cancel button gone only confirm is left.
            if ("2".equals(updateBean.getUpdatetype())) {
                dialog.setCancelable(false);
                setCancelable(false);
                update_tv_cancel.setVisibility(View.GONE);
            }
            update_tv_title.setText("检查更新");
            update_tv_header.setText(updateBean.getVersionname() + "版本更新内容");
            // The <BR> markers in the introduction become line breaks for the TextView.
            String content = updateBean.getIntroduction().replace("<BR>", "\n");
            update_tv_container.setText(content);
        }
        return dialog;

    }

    @OnClick({R.id.update_tv_cancel, R.id.update_tv_ok})
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.update_tv_ok:
                // Without a bean or a URL the click returns before dismiss(), leaving the dialog
                // open.
                if (updateBean == null || TextUtils.isEmpty(updateBean.getUrl())) {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction("action_slidemeu_update_app");
                intent.putExtra("update_url", updateBean.getUrl());
                getActivity().sendBroadcast(intent);
                break;
            default:
                break;
        }
        dismiss();
    }

}
