package jb.activity.mbook.ui.user;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import com.norrobex.util.Md5Util;
import com.norrobex.util.RegexUtil;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.ToastUtils;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.user.GGLoginInfo;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;
import jb.activity.mbook.ui.GGBaseActivity;
import jb.activity.mbook.ui.widget.GGTopView;
import jb.activity.mbook.utils.LogUtil;
import jb.activity.mbook.utils.PhoneNumberValidator;

/**
 * 手机号注册: 获取短信验证码, 填写验证码和密码后注册. 注册成功后把手机号和密码(键 "phone", "pwd")
 * 以 RESULT_OK 返回给 LoginActivity, 由它自动登录.
 */
public class UserRegisterActivity extends GGBaseActivity {

    private GGTopView topView;
    private EditText etPhone;
    private EditText etCode;
    private EditText etPwd;
    private Button btnGetCode;
    private Button btnRegister;

    private UserRequest userRequest;

    private CountDownTimer countDownTimer;

    @Override
    public int getLayoutId() {
        return R.layout.mvp_activity_register;
    }

    @Override
    public void initViews() {
        userRequest = Http.http.createApi(UserRequest.class);

        topView = (GGTopView) findViewById(R.id.topView);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        btnGetCode = (Button) findViewById(R.id.btn_get_code);
        btnRegister = (Button) findViewById(R.id.btn_register);

        topView.setBacktTitle("注册");
        topView.setSignDescVisibility(View.GONE);
        topView.setSearchVisibility(View.GONE);
        topView.setSelcetorVisibility(View.GONE);
        topView.setRightButtomsVisibility(View.GONE);
        topView.setBaseActivity(this);

        btnGetCode.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_get_code:
                requestSmsCode();
                break;
            case R.id.btn_register:
                register();
                break;
            default:
                break;
        }
    }

    private void requestSmsCode() {
        SystemUtils.hideKeyboard(this);
        String phone = etPhone.getText().toString().trim();
        if (!PhoneNumberValidator.isValidPhone(phone)) {
            ToastUtils.showShortToast(this, this.getString(R.string.getpwview_1));
            return;
        }
        btnGetCode.setEnabled(false);
        startCountdown();
        userRequest.getSmsCode(phone, String.valueOf(0), RequestImpl.buildSmsCode())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        LogUtil.log("success->" + s);
                        ToastUtils.showShortToast(UserRegisterActivity.this, "成功发送验证码");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showShortToast(UserRegisterActivity.this, throwable.getMessage());
                        stopCountdown();
                    }
                });
    }

    private void register() {
        SystemUtils.hideKeyboard(this);
        final String phone = etPhone.getText().toString().trim();
        final String pwd = etPwd.getText().toString();
        String code = etCode.getText().toString().trim();
        if (!PhoneNumberValidator.isValidPhone(phone)) {
            ToastUtils.showShortToast(this, this.getString(R.string.getpwview_1));
            return;
        }
        if (!RegexUtil.isValidCode(code)) {
            ToastUtils.showShortToast(this, "请输入正确的验证码");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showShortToast(this, "请输入密码");
            return;
        }
        showLoadingDialog();
        String checkCode = Md5Util.getInstance().md5Hex(code + phone + "SIGN_SALT_PLACEHOLDER");
        userRequest.register(phone, pwd, checkCode, code, RequestImpl.buildRegister())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GGLoginInfo>() {
                    @Override
                    public void accept(GGLoginInfo loginInfo) throws Exception {
                        dismissLoadingDialog();
                        LogUtil.log(loginInfo);
                        ToastUtils.showShortToast(UserRegisterActivity.this, "注册成功");
                        Intent data = new Intent();
                        data.putExtra("phone", phone);
                        data.putExtra("pwd", pwd);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.error(throwable);
                        dismissLoadingDialog();
                        ToastUtils.showShortToast(UserRegisterActivity.this, throwable.getMessage());
                    }
                });
    }

    private void startCountdown() {
        stopCountdown();
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnGetCode.setText((millisUntilFinished / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                stopCountdown();
            }
        };
        countDownTimer.start();
    }

    private void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        btnGetCode.setText("获取验证码");
        btnGetCode.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
