package jb.activity.mbook.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import com.norrobex.util.Md5Util;
import com.norrobex.util.RegexUtil;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.ToastUtils;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.rxbus.ResetPwdEvent;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;
import jb.activity.mbook.subject.RxBus;
import jb.activity.mbook.ui.GGBaseActivity;
import jb.activity.mbook.ui.widget.GGTopView;
import jb.activity.mbook.utils.LogUtil;

/**
 * 重置密码: ForgetPwdActivity 发送验证码后打开. 填写短信验证码和新密码, 重置成功后发出 ResetPwdEvent
 * (ForgetPwdActivity 收到后关闭) 并关闭本界面.
 */
public class ResetPwdActivity extends GGBaseActivity {

    private static final String EXTRA_PHONE = "phone";

    private GGTopView topView;
    private TextView tvPhone;
    private EditText etCode;
    private EditText etPwd;
    private EditText etPwdConfirm;
    private Button btnReset;

    private String phone;

    private UserRequest userRequest;

    public static void start(Activity activity, String phone) {
        Intent intent = new Intent(activity, ResetPwdActivity.class);
        intent.putExtra(EXTRA_PHONE, phone);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.mvp_activity_reset_pwd;
    }

    @Override
    public void initViews() {
        userRequest = Http.http.createApi(UserRequest.class);
        phone = getIntent().getStringExtra(EXTRA_PHONE);

        topView = (GGTopView) findViewById(R.id.topView);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        etPwdConfirm = (EditText) findViewById(R.id.et_pwd_confirm);
        btnReset = (Button) findViewById(R.id.btn_reset);

        topView.setBacktTitle(R.string.personitem7);
        topView.setSignDescVisibility(View.GONE);
        topView.setSearchVisibility(View.GONE);
        topView.setSelcetorVisibility(View.GONE);
        topView.setRightButtomsVisibility(View.GONE);
        topView.setBaseActivity(this);

        tvPhone.setText(phone);
        btnReset.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_reset) {
            resetPwd();
        }
    }

    public void resetPwd() {
        SystemUtils.hideKeyboard(this);
        String code = etCode.getText().toString().trim();
        String pwd = etPwd.getText().toString();
        String pwdConfirm = etPwdConfirm.getText().toString();
        if (!RegexUtil.isValidCode(code)) {
            ToastUtils.showShortToast(this, "请输入正确的验证码");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showShortToast(this, "请输入新密码");
            return;
        }
        if (!pwd.equals(pwdConfirm)) {
            ToastUtils.showShortToast(this, "两次输入的密码不一致");
            return;
        }
        showLoadingDialog();
        String checkCode = Md5Util.getInstance().md5Hex(code + phone + "SIGN_SALT_PLACEHOLDER");
        userRequest.resetPwd(phone, checkCode, code, pwd, RequestImpl.buildResetPwd())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        LogUtil.log("success->" + s);
                        dismissLoadingDialog();
                        ToastUtils.showShortToast(ResetPwdActivity.this, "密码重置成功");
                        RxBus.getInstance().post(new ResetPwdEvent());
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.error(throwable);
                        dismissLoadingDialog();
                        ToastUtils.showShortToast(ResetPwdActivity.this, throwable.getMessage());
                    }
                });
    }
}
