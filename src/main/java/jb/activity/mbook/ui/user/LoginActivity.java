/*
 * Signs a user in either with account and password against the UserRequest API, or through QQ or
 * WeChat via ThirdPartyLogin, which reports back through onLoginSuccess. Both paths end in
 * handleLoginResult. It replaces the previous session's stored state, broadcasts the account
 * change, opens the book fragment and closes the screen. Registration is started for a result, and
 * a successful one fills in the returned phone and password and logs in straight away. initViews
 * must run before any click, because it creates the API and the third-party helper and looks up
 * the two input fields.
 */
package jb.activity.mbook.ui.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import butterknife.BindView;
import butterknife.OnClick;

import com.norrobex.AppConfig;
import com.norrobex.account.UserManager;
import com.norrobex.prefs.UserInfoPrefs;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.ToastUtils;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.user.GGLoginInfo;
import jb.activity.mbook.business.login.AnimLoginView;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;
import jb.activity.mbook.storage.UserInfoStore;
import jb.activity.mbook.ui.GGBaseActivity;
import jb.activity.mbook.ui.widget.GGTopView;
import jb.activity.mbook.utils.LogUtil;
import jb.activity.mbook.utils.SettingsStore;
import jb.activity.mbook.utils.ThirdPartyLogin;

public class LoginActivity extends GGBaseActivity implements ThirdPartyLogin.LoginCallback {

    @BindView(R.id.topview)    GGTopView    topView;
    @BindView(R.id.anim_login_view)    AnimLoginView animLoginView;
    @BindView(R.id.tv_login_forget)    TextView     tvFindPwd;
    @BindView(R.id.tv_login_register)    TextView     tvRegister;

    @BindView(R.id.btn_login_qq)    Button       btnLoginQQ;
    @BindView(R.id.btn_login_wechat)    Button       btnLoginWX;

    /**
     * Not bound by annotation; both inputs are taken from animLoginView in initViews, so they are
     * null until then.
     */
    EditText                  accountInput;
    EditText                  passwordInput;

    private ThirdPartyLogin   thirdPartyLogin;

    UserRequest               userRequest;

    /**
     * Holds the password-login request and is cleared in onDestroy, so a late response does not
     * reach a finished activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Raw, untrimmed input read fresh on each doLogin call.
     */
    private String            account;
    private String            password;

    @Override
    public int getLayoutId() {
        return R.layout.mvp_activity_login;
    }

    @Override
    public void initViews() {
        thirdPartyLogin = new ThirdPartyLogin(this, this);

        userRequest = Http.http.createApi(UserRequest.class);

        topView.setBaseActivity(this);
        topView.setSignDescVisibility(View.GONE);
        topView.setSearchVisibility(View.GONE);
        topView.setSelcetorVisibility(View.GONE);
        topView.setBacktTitle("登录");

        accountInput = (EditText) animLoginView.getAccountInputView();
        passwordInput = (EditText) animLoginView.getPasswordInputView();
    }

    @OnClick({R.id.tv_login_forget, R.id.tv_login_register, R.id.btn_login_qq, R.id.btn_login_wechat, R.id.mvp_btn_login})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login_forget:
                // 跳转忘记密码界面
                startTargetActivity(ForgetPwdActivity.class);
                break;
            case R.id.tv_login_register:
                // 跳转注册界面
                startTargetActivityForResult(UserRegisterActivity.class, 1001);
                break;
            case R.id.btn_login_qq:
                // QQ登录
                loginWithQq();
                break;
            case R.id.btn_login_wechat:
                // 微信登录
                loginWithWechat();
                break;
            case R.id.mvp_btn_login:
                doLogin();
                break;
            default:
                break;
        }
    }

    private void loginWithQq() {
        thirdPartyLogin.loginWithQQ();
    }

    private void loginWithWechat() {
        thirdPartyLogin.loginWithWeChat();
    }

    private void doLogin() {
        account = accountInput.getText().toString();
        password = passwordInput.getText().toString();

        // Empty fields show a toast and send nothing. The values are not trimmed, so input made
        // only of spaces still goes to the server.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ToastUtils.showShortToast(LoginActivity.this,
                    getResources().getString(R.string.userloginview2_2));
        } else {
            showLoadingDialog();
            SystemUtils.hideKeyboard(LoginActivity.this);
            // Head type is reset to 0 and the typed account is stored globally before the request.
            // On success, handleLoginResult overwrites loginAccount with the account the server
            // returns; on failure the typed value stays.
            SettingsStore.setUserHeadType(LoginActivity.this, 0);
            AppConfig.loginAccount = account;
            disposables.add(userRequest.login(account, password,
                    RequestImpl.buildLogin())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<GGLoginInfo>() {
                        @Override
                        public void accept(GGLoginInfo loginInfo) throws Exception {
                            // The dialog is dismissed on both paths before any result handling or
                            // toast.
                            dismissLoadingDialog();
                            handleLoginResult(loginInfo);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtil.error(throwable);
                            dismissLoadingDialog();
                            ToastUtils.showShortToast(LoginActivity.this,throwable.getMessage());
                        }
                    }));
        }
    }

    private void handleLoginResult(GGLoginInfo loginInfo) {
        // A null result is ignored: no toast is shown and the screen stays open.
        if (loginInfo != null) {
            // The previous session is logged out before the new login info and token are stored,
            // so state from the old user is not mixed with the new one.
            UserManager.getInstance().logout();
            LogUtil.log(loginInfo);
            UserInfoStore.loginInfo = loginInfo;
            UserInfoStore.saveToken();
            LogUtil.log("广播通知全局登录成功");
            // The old id is read before setBuglyUid replaces it, so receivers of action_ggnum_chg
            // get the previous id in the oldggnum extra.
            String oldGgNum = AppConfig.getBuglyUid();
            AppConfig.setBuglyUid(String.valueOf(loginInfo.getGgid()));
            AppConfig.loginPassword = loginInfo.getPass();
            AppConfig.loginAccount = loginInfo.getAccount();
            // Runs after the AppConfig password and account fields above are set, so it saves the
            // new user's values.
            UserInfoPrefs.getInstance().saveUserInfo();
            Intent intent = new Intent();
            intent.setAction("action_ggnum_chg");
            intent.putExtra("oldggnum", oldGgNum);
            sendBroadcast(intent);
            openBookFragment();
            LoginActivity.this.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded first for every result, whatever the request code, so QQ and WeChat results
        // reach ThirdPartyLogin.
        thirdPartyLogin.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // Registration returns phone and pwd extras. They are written into the inputs because
            // doLogin reads its values from the inputs, not from parameters.
            String phone = data.getStringExtra("phone");
            String pwd = data.getStringExtra("pwd");
            accountInput.setText(phone);
            passwordInput.setText(pwd);
            ToastUtils.showShortToast(this,"自动登录中");
            doLogin();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoginSuccess(GGLoginInfo loginInfo) {
        handleLoginResult(loginInfo);
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
