/*
 * Password-change dialog anchored to the bottom of the screen. The constructor inflates and wires
 * the layout, show() resets the fields each time the dialog opens, and onClick validates the input
 * before sending a change request. When AppConfig.loginPassword equals a fixed value, the
 * old-password row is prefilled and hidden, so the user need not type it. On success the new
 * password goes into AppConfig, saveUserInfo and requestConfig are called, and the dialog closes.
 * A dimming mask is added to the root after the first layout, and show() toggles it by night mode.
 */
package com.norrobex.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.startup.ConfigLoader;
import com.norrobex.net.NetworkUtil;
import com.norrobex.prefs.UserInfoPrefs;
import com.norrobex.util.ScreenUtil;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.ToastUtils;
import com.jb.kdbook.R;

import java.io.UnsupportedEncodingException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;
import jb.activity.mbook.utils.LogUtil;
import jb.activity.mbook.utils.OverlayUtils;

/**
 * 修改密码Dialog
 */
public class ModifyPasswordDialog  extends Dialog implements View.OnClickListener {

    private Button okButton = null;
    private Button cancelButton = null;
    private Activity activity;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText newPwdCheckEdit;
    private int rootHeight;
    private int rootWidth;
    private ViewGroup rootLayout;
    private View maskView;

    public ModifyPasswordDialog(Context context) {
        super(context, R.style.dialog_tran);
        // The context must be an Activity or this cast throws ClassCastException. The activity is
        // later used for hiding the keyboard and checking the network.
        activity = (Activity) context;
        initView();
    }

    public void initView(){
        View v = LayoutInflater.from(getContext()).inflate(R.layout.mb_modify_password_dialog, null);
        LinearLayout bglayout = (LinearLayout)v.findViewById(R.id.bglayout);
        int orientation = getContext().getResources().getConfiguration().orientation;
        // In landscape the panel width is pinned to ScreenUtil.screenWidth and centred instead of
        // following the layout's own width.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            int screenWidth = (int)ScreenUtil.screenWidth;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            bglayout.setLayoutParams(params);
        }
        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
        // requestWindowFeature has to come before setContentView; Android rejects feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(v);
        LayoutParams p = getWindow().getAttributes();
        p.width = LayoutParams.MATCH_PARENT;
        p.height = LayoutParams.WRAP_CONTENT;
        // These findViewById calls search the content set just above, so they only work after
        // setContentView.
        okButton = (Button)findViewById(R.id.button_ok);
        cancelButton = (Button)findViewById(R.id.button_cancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        oldPwdEdit = (EditText)findViewById(R.id.oldpwd_edit);
        newPwdEdit = (EditText)findViewById(R.id.newpwd_edit);
        newPwdCheckEdit = (EditText)findViewById(R.id.newpwd_editcheck);
        rootLayout = (ViewGroup) findViewById(R.id.root_layout);
        // Posting defers the work until after layout, so the measured width and height are real
        // values rather than zero.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                rootWidth = rootLayout.getMeasuredWidth();
                rootHeight = rootLayout.getMeasuredHeight();

                // The mask is created once and sized to the root's measured height, so it covers
                // the content as it was first laid out.
                if (maskView == null) {
                    maskView = new View(getContext());
                    maskView.setBackgroundColor(getContext().getResources().getColor(R.color._B5000000));
                    if (OverlayUtils.isNightModeOn(getContext())) {
                        maskView.setVisibility(View.VISIBLE);
                    } else {
                        maskView.setVisibility(View.GONE);
                    }
                }

                rootLayout.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rootHeight));
            }
        });
    }



    @Override
    public void show() {
        super.show();
        // loginPassword must not be null here. For any other value the old-password row is shown
        // empty so the user has to enter it.
        if (!AppConfig.loginPassword.equals("norrobex")) {
            oldPwdEdit.setText("");
            LinearLayout oldpwd = (LinearLayout)findViewById(R.id.oldpwd);
            ImageView oldpwd_edit_line=(ImageView)findViewById(R.id.oldpwd_edit_line);
            oldpwd.setVisibility(View.VISIBLE);
            oldpwd_edit_line.setVisibility(View.VISIBLE);
        }else {
            // Prefilling the field lets the empty-old-password check in onClick pass while the row
            // stays hidden.
            oldPwdEdit.setText("norrobex");
            LinearLayout oldpwd = (LinearLayout)findViewById(R.id.oldpwd);
            ImageView oldpwd_edit_line=(ImageView)findViewById(R.id.oldpwd_edit_line);
            oldpwd.setVisibility(View.GONE);
            oldpwd_edit_line.setVisibility(View.GONE);
        }
        // The new-password fields are cleared on every show, so text from an earlier attempt never
        // carries over.
        newPwdEdit.setText("");
        newPwdCheckEdit.setText("");
        newPwdEdit.clearFocus();
        newPwdCheckEdit.clearFocus();

        // On the first show the post may not have run yet, so maskView is still null; in that case
        // the runnable itself sets the initial visibility.
        if (maskView != null) {
            if (OverlayUtils.isNightModeOn(getContext())) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 判断字符串GBK编码字节长度是否有效(1-50)
     *
     * @param str
     * @return
     */
    public static boolean isByteLengthValid(String str) {
        // Encoding to GBK and decoding as ISO-8859-1 maps each byte to one char, so the length
        // equals the GBK byte count. For example, "ab" gives 2 and one Chinese character gives 2.
        // Passing null throws NullPointerException.
        try {
            int len = new String(str.getBytes("GBK") , "ISO8859_1").length();
            // Valid counts are 1 to 50 inclusive, so an empty string fails.
            if (len <= 0 || len > 50) {
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 判断密码是否有效(字母数字组成,长度6-30)
     *
     * @param str
     * @return
     */
    public static boolean isPasswordValid(String str) {
        // String.matches must match the whole string: "abc12" fails with only 5 characters,
        // "abc123" passes, and any non-ASCII letter fails.
        if (!str.matches("[A-Za-z0-9]{6,30}")) {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if(v == okButton){
            String oldPwdStr = oldPwdEdit.getText().toString().trim();
            final String newPwdStr = newPwdEdit.getText().toString().trim();
            String newPwdCheckStr = newPwdCheckEdit.getText().toString().trim();
            // Checks run in order and only the first failure is reported. After the earlier
            // branches, the final branch runs whenever both new entries are equal and non-empty.
            if (oldPwdStr.equals("")) {
                Toast.makeText(getContext(), getContext().getString(R.string.modifynicknamedialog_2),
                        Toast.LENGTH_SHORT).show();
            } else if (!isByteLengthValid(newPwdStr) || newPwdStr.equals("") || newPwdCheckStr.equals("") ){
                Toast.makeText(getContext(), getContext().getString(R.string.phoneregistercodeview_2),
                        Toast.LENGTH_SHORT).show();
            } else if (!isPasswordValid(newPwdStr)) {
                Toast.makeText(getContext(), getContext().getString(R.string.phoneregistercodeview_4),
                        Toast.LENGTH_SHORT).show();
            } else if (!newPwdStr.equals(newPwdCheckStr) && !newPwdCheckStr.equals("")) {
                Toast.makeText(getContext(),R.string.modifynicknamedialog_3,
                        Toast.LENGTH_SHORT).show();
            } else if (newPwdStr.equals(newPwdCheckStr) && !newPwdCheckStr.equals("")) {
                SystemUtils.hideKeyboard(activity );
                // A network type of -1 is treated as no connection, and the request is not sent.
                if(NetworkUtil.getNetworkType(activity ) == -1){
                    Toast.makeText(getContext(), R.string.net_error_tip, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The new password is passed twice, together with the old one. Results are
                // observed on the main thread so the toast and dismiss run on the UI thread.
                Http.http.createApi(UserRequest.class)
                    .changeUserPwd(newPwdStr
                         , newPwdStr
                         , oldPwdStr
                         , RequestImpl.buildChangePwd())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            LogUtil.log(s);
                            // Updating loginPassword first means the next show() compares against
                            // the new password, so the old-password row appears from then on.
                            AppConfig.loginPassword = newPwdStr;
                            UserInfoPrefs.getInstance().saveUserInfo();
                            ConfigLoader.requestConfig();

                            ToastUtils.showShortToast(getContext(),activity.getString(R.string.change_pw_success));
                            dismiss();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // The error path only shows the throwable's message and leaves the
                            // dialog open, so the user can retry.
                            ToastUtils.showShortToast(activity,throwable.getMessage());
                        }
                    });

            }
        } else if(v == cancelButton){
            // The cancel path detaches any focus listeners from the three fields before closing.
            if(oldPwdEdit !=null){
                oldPwdEdit.setOnFocusChangeListener(null);
            }
            if(newPwdEdit != null){
                newPwdEdit.setOnFocusChangeListener(null);
            }
            if(newPwdCheckEdit != null){
                newPwdCheckEdit.setOnFocusChangeListener(null);
            }
            SystemUtils.hideKeyboard(activity );
            dismiss();
        }

    }

    @Override
    public void dismiss() {
        // The keyboard is hidden using the current focus before the window goes away. Every close
        // path in this class, including success and cancel, passes through here.
        SystemUtils.hideKeyboard(getContext(), getCurrentFocus());
        super.dismiss();
    }
}
