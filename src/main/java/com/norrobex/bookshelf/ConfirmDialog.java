/*
 * Bottom-anchored confirmation dialog with OK and cancel buttons and a checkbox row, whose
 * starting state comes from LocalSettings.isLocalDeleteBook. OK saves the checkbox only if it
 * changed, calls onConfirm with the final state and dismisses. Cancelling by button or, when
 * callOnCancel is set, by back or outside touch calls onCancelled. After layout, a mask view is
 * laid over the root layout and shown only in night mode; show() re-checks night mode each time.
 */
package com.norrobex.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.prefs.LocalSettings;
import com.norrobex.util.ScreenUtil;
import com.jb.kdbook.R;

import jb.activity.mbook.utils.OverlayUtils;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private String title, message;
    TextView okButton = null;
    TextView cancelButton = null;
    private ImageView checkIcon = null;
    private boolean checked = false;
    /**
     * Setting as read at construction; compared on OK so the setting is written only when the user
     * changed the box.
     */
    private boolean initialChecked = false;
    View divider;
    private Drawable okBackground = null;
    private Drawable cancelBackground = null;
    //整个弹窗根布局
    private ViewGroup rootLayout;
    /**
     * Created lazily in the posted runnable, so it stays null until the root layout has run;
     * show() checks for null for this reason.
     */
    private View mask;
    //根布局的宽度
    private int rootWidth;
    //根布局的高度
    private int rootHeight;

    /**
     * initViews runs inside the constructor, so the content view and listeners exist before the
     * caller can call show().
     */
    public ConfirmDialog(Context context, String title, String message, Drawable okBtnBackground, Drawable cancelBtnBackground) {
        super(context, R.style.dialog_tran);
        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
        this.title = title;
        this.message = message;
        okBackground = okBtnBackground;
        cancelBackground = cancelBtnBackground;
        // The checkbox starts from the stored setting, not from any argument.
        initialChecked = LocalSettings.getInstance().isLocalDeleteBook();
        checked = initialChecked;
        initViews();
        // Fires for back-press or outside-touch cancels; the cancel button uses dismiss, not
        // cancel, so it does not come through here a second time.
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (callOnCancel) {
                    onCancelled();
                }
            }

        });
    }

    public void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mb_delete_dialog, null);
        LinearLayout relativeLayout = (LinearLayout) view.findViewById(R.id.bglayout);
        //横屏特殊处理
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the content gets a fixed width equal to the screen width, centred, in
            // place of its layout width.
            int slideWidth = (int) ScreenUtil.screenWidth;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(slideWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            relativeLayout.setLayoutParams(lp);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogWindowAnim); //设置窗口弹出动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        okButton = (TextView) findViewById(R.id.button_ok);
        cancelButton = (TextView) findViewById(R.id.button_cancel);
        ((TextView) findViewById(R.id.confirm_message)).setText(message);
        // The caller's drawables become the button backgrounds; the title passed in is stored but
        // never shown.
        okButton.setBackgroundDrawable(okBackground);
        cancelButton.setBackgroundDrawable(cancelBackground);
        divider = findViewById(R.id.divider);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        findViewById(R.id.rl_check).setOnClickListener(this);
        checkIcon = (ImageView) findViewById(R.id.ischeck);
        // Icon reflects the starting checkbox state; onClick swaps it on each toggle.
        checkIcon.setImageResource(checked ? R.drawable.mb_ischeck : R.drawable.mb_uncheck);

        rootLayout = (ViewGroup) view.findViewById(R.id.root_layout);
        // Posted so that it runs after measuring, when getMeasuredHeight gives the real root
        // height for the mask.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                rootWidth = rootLayout.getMeasuredWidth();
                rootHeight = rootLayout.getMeasuredHeight();
                // Guards against making a second mask; the view is still added to rootLayout each
                // time this runnable runs.
                if (mask == null) {
                    mask = new View(getContext());
                    mask.setBackgroundColor(getContext().getResources().getColor(R.color._B5000000));
                    if (jb.activity.mbook.utils.OverlayUtils.isNightModeOn(getContext())) {
                        mask.setVisibility(View.VISIBLE);
                    } else {
                        mask.setVisibility(View.GONE);
                    }
                }
                // Mask is full width and exactly the measured root height, added last so it is
                // drawn over the other children.
                rootLayout.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rootHeight));
            }
        });
    }

    /**
     * False by default, so back or outside-touch cancels call no hook unless a user of the dialog
     * sets this.
     */
    boolean callOnCancel = false;

    /**
     * Does nothing here; runs on OK with the final checkbox state, after the setting has been
     * saved and before dismiss.
     */
    protected void onConfirm(boolean checked) {

    }

    /**
     * Does nothing here; runs from the cancel button, and from a cancel only when callOnCancel is
     * true.
     */
    protected void onCancelled() {

    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            // The setting is written only on OK; toggling then cancelling leaves it unchanged.
            if (checked != initialChecked) {
                LocalSettings.getInstance().setLocalDeleteBook(checked);
            }
            this.onConfirm(checked);
            dismiss();
        } else if (v == cancelButton) {
            onCancelled();
            dismiss();
        } else if (v.getId() == R.id.rl_check) {
            checked = !checked;
            checkIcon.setImageResource(checked ? R.drawable.mb_ischeck : R.drawable.mb_uncheck);
        }
    }

    @Override
    public void show() {
        // The mask is re-checked after each show so a night mode change made since the dialog was
        // built takes effect.
        super.show();
        if (mask != null) {
            if (OverlayUtils.isNightModeOn(getContext())) {
                mask.setVisibility(View.VISIBLE);
            } else {
                mask.setVisibility(View.GONE);
            }
        }
    }
}
