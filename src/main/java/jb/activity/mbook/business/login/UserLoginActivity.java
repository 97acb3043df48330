/*
 * Runs the login screen for three routes: account and password, QQ authorization, and WeChat
 * authorization. Each route ends in a chain of ProtocolRequests whose responses come back through
 * handleData and are routed by request tag. Account login goes from submitLogin to
 * loginToHeadquarters, then handleLoginResult. QQ goes from qqLoginListener to fetchQqUserInfo to
 * qqUserInfoListener. WeChat goes through onActivityResult. Both third-party routes then call
 * registerToHeadquarters, then handleRegisterResult, then postInfoToBook60, then handlePostResult,
 * then handleBook60Result, which closes the screen. The chain shares state through loginChannel,
 * loginType, openId, the WeChat fields and static AppConfig values, so each step depends on the
 * ones before it having set them.
 */
package jb.activity.mbook.business.login;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.prefs.UserInfoPrefs;
import com.norrobex.stat.Statistics;
import com.norrobex.util.DebugLog;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.ToastUtils;
import com.norrobex.util.UrlParams;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCAccountSelectList;
import com.norrobex.protocol.control.dataControl.DCActionResult;
import com.norrobex.protocol.control.otherControl.LoginInfo;
import com.norrobex.protocol.control.otherControl.LoginUserInfo;
import com.norrobex.protocol.data.UserData;
import com.norrobex.user.FindPWActivity;
import com.norrobex.user.PhoneRegisterActivity;
import com.norrobex.view.LoadingView;
import com.norrobex.view.TopView;
import com.jb.kdbook.wxapi.QqLoginManager;
import com.jb.kdbook.wxapi.WXEntryActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.SettingsStore;
import jb.activity.mbook.utils.LogUtil;

import org.json.JSONObject;

/**
 * Every request that sets this activity as its listener reports back through the ControlCallback
 * methods below; the item-click listener only records a selected account.
 */
public class UserLoginActivity extends BaseActivity implements AdapterView.OnItemClickListener, ControlCallback {
    private TopView topView;
    private EditText accountInput;
    private EditText passwordInput;
    private AnimLoginView animLoginView;
    private Button loginButton;
    private TextView forgetPwdView;
    private TextView registerView;
    private Button qqLoginButton;
    private Button wechatLoginButton;
    private Button facebookLoginButton;

    private LoadingView loadingView;
    private View maskView;
    private UserData userData;
    private AccountListAdapter accountListAdapter;

    /**
     * Filled by submitLogin from the input fields and read later by loginToHeadquarters, so
     * submitLogin must run first.
     */
    private String account;
    private String password;
    /**
     * Set by qqLoginListener and read twice afterwards: as the user number in
     * registerToHeadquarters and when storing the QQ id in handleRegisterResult.
     */
    private String openId;
    /**
     * Both WeChat fields are written in onActivityResult and read only in handleRegisterResult's
     * WeChat branch.
     */
    private String wechatUserId;
    private String wechatAccount;

    // 1代表账号密码登录，2代表QQ登录,3代表微信登录
    private int loginType = 0;

    // -1 代表 账号 密码登录,0 代表 QQ登录，1代表微信登录
    private int loginChannel = -1;

    // 257: 显示提示文字  258: 切换加载视图的显示
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 257:
                    String msgText = (String) msg.obj;
                    ToastUtils.showShortToast(UserLoginActivity.this, msgText);
                    break;
                // 258 flips visibility instead of setting it, so every "show" must be paired with
                // exactly one more 258 or with hideLoadingView; otherwise the spinner ends up in
                // the opposite state.
                case 258:
                    if (loadingView.getVisibility() == View.VISIBLE) {
                        loadingView.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * QQ登录监听
     */
    private IUiListener qqLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // A null response is ignored. A non-JSON response or a missing key throws inside the
            // try and is handled by the catch.
            if (response != null) {
                try {
                    JSONObject object = (JSONObject) response;
                    String token = object.getString("access_token");
                    String expires = object.getString("expires_in");
                    openId = object.getString("openid");
                    // The credentials go both to the QQ manager and to SettingsStore, so later
                    // code can read either.
                    QqLoginManager.getInstance().saveCredentials(openId, token, expires);

                    // 存储openid
                    SettingsStore.setOpenId(UserLoginActivity.this, openId);
                    SettingsStore.setAccessToken(UserLoginActivity.this, token);
                    DebugLog.logError("UserLogin", "expires = " + expires + "\nopenId = " + openId);
                    // The login does not continue here; registration starts only once
                    // qqUserInfoListener receives the profile.
                    fetchQqUserInfo();

                } catch (Exception e) {
                    e.printStackTrace();
                    // hideLoadingView forces GONE rather than toggling, so the spinner ends hidden
                    // whatever its state was.
                    hideLoadingView();
                    handler.obtainMessage(257, getResources().getString(R.string.userloginview2_3)).sendToTarget();
                    loginChannel = -1;
                }
            }
        }

        @Override
        public void onError(UiError uiError) {
            // 失败
            handler.obtainMessage(258).sendToTarget();
            handler.obtainMessage(257, getResources().getString(R.string.userloginview2_3)).sendToTarget();
            loginChannel = -1;
        }

        @Override
        public void onCancel() {
            // 取消
            DebugLog.logError("UserLogin", "\u7528\u6237\u53d6\u6d88\u6388\u6743QQ\u767b\u5f55");
            handler.obtainMessage(258).sendToTarget();
            handler.obtainMessage(257, getResources().getString(R.string.userloginview2_4)).sendToTarget();
            loginChannel = -1;
        }
    };

    /**
     * Only onComplete does anything. It copies the nickname, gender and head image into
     * SettingsStore, then requests a network ID using the openId saved by qqLoginListener.
     */
    private IUiListener qqUserInfoListener = new IUiListener() {

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onComplete(Object response) {

            try {
                if (response != null) {
                    JSONObject object = (JSONObject) response;
                    DebugLog.logError("UserLogin", "json : " + object.toString());

                    DebugLog.logError("UserLogin", "nickname : " + object.optString("nickname")
                            + "\ngender : " + object.optString("gender"));

                    if (object.has("nickname")) {
                        SettingsStore.setNickname(UserLoginActivity.this, object.getString("nickname"));
                    }

                    // Gender becomes 1 only when the string equals the fixed literal; any other
                    // value, including an empty one, gives 2. If the key is absent, the stored
                    // gender is left as it was.
                    if (object.has("gender")) {
                        String gender = object.getString("gender");
                        int genderType = 1;
                        if (!"\u7537".equals(gender)) {
                            genderType = 2;
                        }
                        SettingsStore.setGender(UserLoginActivity.this, genderType);
                    }

                    // The figureurl_qq_2 image is preferred. Otherwise figureurl_qq_1 is read with
                    // optString, which yields an empty string when that key is missing too. Head
                    // type 1 is written only if saving the URL reports success.
                    boolean headUrlSaved;
                    if (object.has("figureurl_qq_2")) {
                        String figure = object.getString("figureurl_qq_2");
                        headUrlSaved = SettingsStore.setUserHeadUrl(UserLoginActivity.this, figure);
                    } else {
                        headUrlSaved = SettingsStore.setUserHeadUrl(UserLoginActivity.this,
                                object.optString("figureurl_qq_1"));
                    }
                    if (headUrlSaved) {
                        SettingsStore.setUserHeadType(UserLoginActivity.this, 1);
                    }
                    // 授权成功，请求全网分配ID
                    registerToHeadquarters(openId);
                }

            } catch (Exception e) {
                e.printStackTrace();
                hideLoadingView();
                handler.obtainMessage(257, getResources().getString(R.string.userloginview2_3)).sendToTarget();
                loginChannel = -1;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);

        initViews();
    }

    @Override
    protected void applySkin() {
        // topView must already be assigned, which initViews ensures before it calls applySkin.
        super.applySkin();
        // 设置顶部颜色
        topView.setBackgroundDrawable(SkinResources.getToolbarBackground(this));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200: 微信授权返回
        if (requestCode == 200) {
            // This toggles off the spinner shown when the WeChat button was pressed.
            handler.obtainMessage(258).sendToTarget();
            if (AppConfig.wxApiHelper != null) {
                // The registration request is submitted before wechatUserId and wechatAccount are
                // assigned; handleRegisterResult reads them when the response is handled.
                registerToHeadquarters(AppConfig.wxApiHelper.getOpenId());
                if (!TextUtils.isEmpty(AppConfig.wxApiHelper.getNickname())) {
                    SettingsStore.setNickname(this, AppConfig.wxApiHelper.getNickname());
                }
                SettingsStore.setGender(this, AppConfig.wxApiHelper.getGender());
                SettingsStore.setUserHeadUrl(this, AppConfig.wxApiHelper.getHeadUrl());
                // Head type 2 marks a WeChat avatar, 1 a QQ avatar (in qqUserInfoListener) and 0
                // an account login (in submitLogin).
                SettingsStore.setUserHeadType(this, 2);
                wechatUserId = AppConfig.wxApiHelper.getOpenId();
                wechatAccount = AppConfig.wxApiHelper.getNickname();
            } else {
                loginChannel = -1;
            }
        } else if (requestCode == 11101 || requestCode == 10102) {
            // QQ授权返回
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        }
        // The superclass handler runs after the WeChat and QQ cases, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化
     */
    private void initViews() {

        topView = (TopView) findViewById(R.id.topview);
        animLoginView = (AnimLoginView) findViewById(R.id.anim_login_view);
        // The account and password fields come from AnimLoginView rather than the layout, so that
        // view must be found first.
        accountInput = (EditText) animLoginView.getAccountInputView();
        passwordInput = (EditText) animLoginView.getPasswordInputView();
        loginButton = (Button) findViewById(R.id.btn_login_login);
        forgetPwdView = (TextView) findViewById(R.id.tv_login_forget);
        registerView = (TextView) findViewById(R.id.tv_login_register);
        qqLoginButton = (Button) findViewById(R.id.btn_login_qq);
        wechatLoginButton = (Button) findViewById(R.id.btn_login_wechat);
        facebookLoginButton = (Button) findViewById(R.id.btn_login_facebook);
        loadingView = (LoadingView) findViewById(R.id.loadingview);
        // The mask is built in code, given a fixed colour, and passed to OverlayUtils with false.
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this, maskView, false);

        topView.setBaseActivity(this);
        topView.setSignDescVisibility(View.GONE);
        topView.setSearchVisibility(View.GONE);
        topView.setSelcetorVisibility(View.GONE);
        topView.setBacktTitle("\u767b\u5f55");

        // initSkin runs before applySkin, and both run after topView is assigned, because
        // applySkin reads topView.
        initSkin();
        applySkin();
    }

    /**
     * 账号密码登录
     */
    public void funcNativeLogin(View view) {
        // The locale is only logged; submitLogin is the only call that changes state. LocaleList
        // exists from API 24, hence the version guard.
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage() + "-" + locale.getCountry();
        LogUtil.log("language>>>>" + lang);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LogUtil.log("language localeList>>>>" + LocaleList.getDefault().toString());
        }
        submitLogin();
    }

    /**
     * QQ登录
     */
    public void funcTencentQQLogin(View v) {
        DebugLog.logError("UserLogin", "\u70b9\u51fbQQ\u767b\u5f55");
        // The spinner is shown before the SDK is called. Every listener outcome must toggle or
        // hide it again.
        handler.obtainMessage(258).sendToTarget();
        loginChannel = 0;// QQ登录
        QqLoginManager.getInstance().login(this, qqLoginListener);
    }

    /**
     * 微信登录
     */
    public void funcWechatLogin(View v) {
        DebugLog.logError("UserLogin", "\u70b9\u51fb\u5fae\u4fe1\u767b\u5f55");
        // The spinner is shown before the install check, so the not-installed branch sends a
        // second 258 to hide it, and loginChannel stays unchanged.
        handler.obtainMessage(258).sendToTarget();
        if (isWechatInstalled()) {
            loginChannel = 1;// 微信登录
            Intent intent = new Intent(this, WXEntryActivity.class);
            intent.putExtra("from_login", true);
            startActivityForResult(intent, 200);
        } else {
            handler.obtainMessage(258).sendToTarget();
            handler.obtainMessage(257, "\u8bf7\u5b89\u88c5\u5fae\u4fe1\u540e\u518d\u5c1d\u8bd5\u5fae\u4fe1\u767b\u5f55").sendToTarget();
        }
    }

    /**
     * 忘记密码
     */
    public void funcFindPwd(View view) {
        Intent intent = new Intent(this, FindPWActivity.class);
        startActivity(intent);
    }

    /**
     * 去注册
     */
    public void funcRegister(View view) {
        Intent intent = new Intent(this, PhoneRegisterActivity.class);
        startActivity(intent);
    }

    /**
     * 提交登录
     */
    private void submitLogin() {
        // Both fields must be non-empty. If either is empty the user sees a toast and no request
        // is sent.
        account = accountInput.getText().toString();
        password = passwordInput.getText().toString();
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            SystemUtils.hideKeyboard(this);
            // Head type 0 marks an account-password login.
            SettingsStore.setUserHeadType(this, 0);

            loginToHeadquarters();
            // This is set after the request is submitted, and broadcastLoginSuccess overwrites it
            // with the server's account on success.
            AppConfig.loginAccount = account;
        } else {
            ToastUtils.showShortToast(this, getResources().getString(R.string.userloginview2_2));
        }
    }

    /**
     * 登录全网
     */
    public void loginToHeadquarters() {
        // Reads the account and password fields. The tag routes the response in handleData to
        // handleLoginResult, which toggles the spinner off on failure.
        DebugLog.logError("UserLogin", "\u767b\u5f55\u5168\u7f51");
        handler.obtainMessage(258).sendToTarget();
        ProtocolRequest postReq = new ProtocolRequest();
        String url = AppConfig.startGetDataTask.getLoginUrl();
        postReq.setUrl(url);
        postReq.putParam("FT_USER_NUM", account);// 用户名
        postReq.putParam("FT_USER_PASS", password);// 密码
        postReq.putIntParam("FT_USER_SID", 1);
        postReq.setParserType(ProtocolParserType.LOGIN_PARSER);// 登录解析器
        postReq.setTag("login_to_headquarters");
        postReq.setListener(this);
        postReq.submit();
    }

    /**
     * post数据给book60
     */
    private void postInfoToBook60(LoginInfo info, int loginClass) {
        // Does nothing when info is null. loginClass is 1, 2 or 4 from handleLoginResult's
        // actiontype, 3 for QQ and 5 for WeChat; classes 3 and 5 add only the common parameters.
        DebugLog.logError("UserLogin", "\u5c06\u5168\u7f51\u6570\u636e\u8fd4\u56de\u7ed9book60");

        if (info != null) {
            LoginUserInfo ggInfo = info.getGgInfo();
            // 把全网返回的数据提交给book60
            ProtocolRequest postRegisterReq = new ProtocolRequest(4479);
            postRegisterReq.putParam("imei", AppConfig.qrCodeUrl);
            postRegisterReq.putParam("imsi", AppConfig.productName);
            postRegisterReq.putParam("mac", AppConfig.macAddress);
            postRegisterReq.putParam("gg", ggInfo.getId());
            if (loginClass == 1) {
                postRegisterReq.putParam("nickname", ggInfo.getId());
            } else if (loginClass == 2) {
                postRegisterReq.putParam("phone", ggInfo.getMobile());
            } else if (loginClass == 4) {
                // For class 4 the URL-encoded account is sent under a name chosen by loginChannel:
                // -1 gives nickname, 0 gives qqname and 1 gives weixinname.
                if (loginChannel == -1) {
                    postRegisterReq.putParam("nickname", urlEncode(info.getAccount()));
                } else if (loginChannel == 0) {
                    postRegisterReq.putParam("qqname", urlEncode(info.getAccount()));
                } else if (loginChannel == 1) {
                    postRegisterReq.putParam("weixinname", urlEncode(info.getAccount()));
                }

            }
            // An absent mobile is sent as an empty string.
            postRegisterReq.putParam("phone", TextUtils.isEmpty(ggInfo.getMobile()) ? "" : ggInfo.getMobile());
            postRegisterReq.putIntParam("loginclass", loginClass);
            postRegisterReq.setParserType(ProtocolParserType.ACTION_RESULT);
            postRegisterReq.setListener(this);
            // The tag routes the reply to handlePostResult.
            postRegisterReq.setTag("post_info_to_book60");
            DebugLog.logError("UserLogin", "book60\u767b\u5f55url = " + postRegisterReq.buildUrl());
            postRegisterReq.submit();
        }
    }

    /**
     * 注册全网
     */
    private void registerToHeadquarters(String userNumber) {
        // Builds the query by hand. A URL without '?' gets '?' before the parameters and one that
        // already has a query gets '&'. userNumber is appended without encoding.
        DebugLog.logError("UserLogin", "\u7b2c\u4e09\u65b9\u6388\u6743\u6210\u529f, \u8bf7\u6c42\u5168\u7f51\u5206\u914dID");

        String url = AppConfig.startGetDataTask.getLoginUrl();// 登录url
        StringBuffer urlBuffer = new StringBuffer(url);
        if (-1 == url.indexOf('?')) {
            urlBuffer.append('?');
        } else {
            urlBuffer.append('&');
        }
        urlBuffer.append("FT_USER_FRID=").append(1201).append("&FT_USER_TYPE=5")
                .append("&FT_USER_SID=1").append("&FT_USER_NUM=").append(userNumber).append("&FT_USER_PASS=") // 密码
                .append(URLEncoder.encode("123456"))
                .append("&FT_USER_REG=1");

        ProtocolRequest postRegReq = new ProtocolRequest();
        postRegReq.setUrl(urlBuffer.toString());
        postRegReq.setParserType(ProtocolParserType.LOGIN_PARSER);
        postRegReq.setListener(this);
        // The tag routes the reply to handleRegisterResult together with this request's URL.
        postRegReq.setTag("register_to_headquarters");
        postRegReq.submit();
    }

    /**
     * 注册全网 响应处理
     */
    public void handleRegisterResult(LoginInfo info, String url) {
        // Counts as success when msg contains "10" anywhere. On failure, the text from index 4
        // onward is shown. If loginChannel is neither 0 nor 1, success does nothing further.
        if (info != null) {
            String msg = info.getMsg();
            DebugLog.logError("UserLogin", "msg : " + msg);
            if (-1 == msg.indexOf("10")) {
                // 更新用户ID失败
                Statistics.incrementBehaviorCount("login_failure");
                hideLoadingView();
                handler.obtainMessage(257, msg.substring(4)).sendToTarget();
            } else {
                // 更新用户ID成功
                // 注册成功
                if (loginChannel == 0) {
                    // QQ登录
                    info.setAccount(SettingsStore.getNickname(this));
                    if (TextUtils.isEmpty(info.getAccount())) {
                        info.setAccount(info.getGgInfo().getId());
                    }
                    UserInfoPrefs.getInstance().setQqOpenId(openId);
                    postInfoToBook60(info, 3);
                    loginType = 2;
                    broadcastLoginSuccess(info, true);
                    UserInfoPrefs.getInstance().setQqLogin(true);
                    // The success toast appears only when the request URL carries ref=1.
                    String ref = UrlParams.getString(url, "ref");
                    if ("1".equals(ref)) {
                        ToastUtils.showShortToast(this, R.string.login_success);
                    }
                    // A msg containing "101" also counts as a new registration. Statistics type 1
                    // (registration) is reported before type 2 (login), with port 3 for QQ and 4
                    // for WeChat.
                    if (-1 != msg.indexOf("101")) {
                        // 代表注册
                        reportStatistics(1, 3);
                    }
                    reportStatistics(2, 3);
                } else if (loginChannel == 1) {
                    // 微信登录
                    info.setAccount(wechatAccount);
                    if (TextUtils.isEmpty(info.getAccount())) {
                        info.setAccount(info.getGgInfo().getId());
                    }
                    UserInfoPrefs.getInstance().setWechatUnionId(wechatUserId);
                    postInfoToBook60(info, 5);
                    loginType = 3;
                    broadcastLoginSuccess(info, true);
                    UserInfoPrefs.getInstance().setWechatLogin(true);
                    String ref = UrlParams.getString(url, "ref");
                    if ("1".equals(ref)) {
                        ToastUtils.showShortToast(this, R.string.login_success);
                    }
                    if (-1 != msg.indexOf("101")) {
                        // 代表注册
                        reportStatistics(1, 4);
                    }
                    reportStatistics(2, 4);
                }

            }
        }
    }

    /**
     * 登录全网的返回
     */
    public void handleLoginResult(LoginInfo info) {
        // Success requires "100" inside msg. On failure the 258 toggle hides the spinner and the
        // text from index 4 onward is shown.
        if (info != null) {
            String msg = info.getMsg();
            int actiontype = info.getActiontype();
            DebugLog.logError("UserLogin", "msg : " + msg);
            // 登录失败
            if (-1 == msg.indexOf("100")) {
                handler.obtainMessage(258).sendToTarget();
                handler.obtainMessage(257, msg.substring(4)).sendToTarget();
            } else {
                // actiontype decides the class first. loginChannel is consulted only when
                // actiontype is not 0, 1 or 2.
                if (actiontype == 0) {
                    postInfoToBook60(info, 1);
                } else if (actiontype == 1) {
                    UserInfoPrefs.getInstance().setWechatLogin(true);
                    postInfoToBook60(info, 2);
                } else if (actiontype == 2) {
                    postInfoToBook60(info, 4);
                } else if (loginChannel == 0) {
                    // QQ登录
                    postInfoToBook60(info, 3);
                } else if (loginChannel == 1) {
                    // 微信登录
                    postInfoToBook60(info, 5);
                }
                // loginType becomes 1 on every success here, whichever class was posted, so
                // handleBook60Result takes the account branch.
                loginType = 1;
                broadcastLoginSuccess(info, true);
                reportStatistics(2, 1);
            }
        }
    }

    /**
     * 处理全网数据提交给book60后的响应
     */
    public void handlePostResult(DCActionResult actionResult, String url) {
        // The spinner is hidden before any check. A result other than funid 4479 with the success
        // flag leaves the screen open without a message.
        hideLoadingView();
        DebugLog.logError("UserLogin", "\u5904\u7406\u5168\u7f51\u6570\u636epost\u5230book60\u540e\u7684\u54cd\u5e94");
        if (actionResult != null) {
            int funid = actionResult.getFunid();
            int flag = actionResult.getFlag();
            if (funid == 4479 && flag == DCActionResult.FLAG_SUCCECC) {
                // The token is stored both in AppConfig and in UserInfoPrefs before the login-type
                // handling runs.
                AppConfig.userToken = actionResult.getToken();
                UserInfoPrefs.getInstance().setGgToken(AppConfig.userToken);
                handleBook60Result(actionResult, url);
            }
        }
    }

    /**
     * 处理返回Book60的业务
     */
    public void handleBook60Result(DCActionResult actionResult, String url) {
        // For account login the ref value in the request URL decides the outcome. An empty ref
        // shows the server's message, if any, and closes the screen. A ref of "1" shows the
        // success string and closes it. Any other ref leaves the screen open.
        String msg = actionResult.getMsg();
        if (loginType == 1) {
            String ref = UrlParams.getString(url, "ref");
            if (TextUtils.isEmpty(ref)) {
                if (!TextUtils.isEmpty(msg)) {
                    handler.obtainMessage(257, msg).sendToTarget();
                }
                finish();
            } else if ("1".equals(ref)) {
                handler.obtainMessage(257, getResources().getString(R.string.login_success)).sendToTarget();
                finish();
            }
        } else if (loginType == 2) {
            // 如果是第三方登录，就走bind接口
            ProtocolRequest request = new ProtocolRequest(4012);
            request.putParam("isqqlogin", "1");
            request.putParam("mac", AppConfig.macAddress);
            request.putParam("imei", AppConfig.qrCodeUrl);
            RequestManager.getInstance().execute(request);
            finish();
        } else if (loginType == 3) {
            ProtocolRequest request = new ProtocolRequest(4012);
            request.putParam("isWechatLogin", "1");
            request.putParam("mac", AppConfig.macAddress);
            request.putParam("imei", AppConfig.qrCodeUrl);
            DebugLog.logError("UserLogin", request.buildUrl());
            RequestManager.getInstance().execute(request);
            finish();
        }
    }

    /**
     * 广播通知全局登录成功
     */
    private void broadcastLoginSuccess(LoginInfo info, boolean isLoginAccount) {
        // The previous id is read before it is overwritten, so the broadcast can carry both the
        // old value as oldggnum and the new state.
        if (info != null) {
            DebugLog.logError("UserLogin", "\u5e7f\u64ad\u901a\u77e5\u5168\u5c40\u767b\u5f55\u6210\u529f");
            String oldGgNum = AppConfig.getBuglyUid();
            AppConfig.setBuglyUid(info.getGgInfo().getId());
            AppConfig.lastBookId = info.getGgInfo().getMobile();
            AppConfig.sid = info.getGgInfo().getSid();
            AppConfig.loginPassword = info.getPass();
            AppConfig.loginAccount = info.getAccount();
            // 是否登录
            AppConfig.loginState = (isLoginAccount ? "1" : "0");

            // 记录用户信息
            UserInfoPrefs.getInstance().saveUserInfo();
            Statistics.incrementBehaviorCount("login_success");
            Intent changeNumintent = new Intent();
            changeNumintent.setAction("action_ggnum_chg");
            changeNumintent.putExtra("oldggnum", oldGgNum);
            sendBroadcast(changeNumintent);
        }
    }

    /**
     * 统计注册/登录
     *
     * @param type
     *            注册传1
     * @param port
     *            1:账号登录 3:qq 4:weixin
     */
    private void reportStatistics(int type, int port) {
        // Fire-and-forget: there is no listener and NOTPARSER is used, so no callback reaches this
        // activity.
        DebugLog.logError("UserLogin", "\u7edf\u8ba1\u6ce8\u518c/\u767b\u5f55 = " + type + " " + port);
        String url = UrlParams.buildUrl(type, port);

        ProtocolRequest postReq = new ProtocolRequest();
        postReq.setUrl(url);
        postReq.setParserType(ProtocolParserType.NOTPARSER);
        postReq.submit();
    }

    // List方法的itemclick
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 设置当前选中的user用户选项信息
        userData = accountListAdapter.getSelectedAccount();
    }

    @Override
    public void handleData(ProtocolRequest req, IControl ctrl) {
        // 得到当前的功能号
        String funcKey = req.getTag();
        if (!TextUtils.isEmpty(funcKey) && funcKey.equalsIgnoreCase("account_list")) {
            // 设置大类型的账户信息
            DebugLog.logError("UserLogin", "\u8d26\u6237\u5217\u8868\u54cd\u5e94");
            if (ctrl != null && ctrl instanceof DCAccountSelectList) {
                AppConfig.accountSelectList = (DCAccountSelectList) ctrl;
                // The adapter receives a clone, so the instance stored in AppConfig is not the one
                // the adapter holds.
                accountListAdapter.setAccountList((DCAccountSelectList) AppConfig.accountSelectList.clone());
            }
        } else if (!TextUtils.isEmpty(funcKey) && funcKey.equalsIgnoreCase("login_to_headquarters")) {
            DebugLog.logError("UserLogin", "\u767b\u5f55\u5168\u7f51\u54cd\u5e94");
            if (ctrl != null && ctrl instanceof LoginInfo) {
                handleLoginResult((LoginInfo) ctrl);
            }
        } else if (!TextUtils.isEmpty(funcKey) && funcKey.equalsIgnoreCase("register_to_headquarters")) {
            DebugLog.logError("UserLogin", "\u6ce8\u518c\u5168\u7f51\u54cd\u5e94");
            if (ctrl != null && ctrl instanceof LoginInfo) {
                LoginInfo info = (LoginInfo) ctrl;
                DebugLog.logError("UserLogin", "GGLoginInfo = " + info.toString());
                handleRegisterResult(info, req.buildUrl());
            }
        } else if (!TextUtils.isEmpty(funcKey) && funcKey.equalsIgnoreCase("post_info_to_book60")) {
            DebugLog.logError("UserLogin", "\u4f20\u9012\u6570\u636e\u7ed9book60\u54cd\u5e94");
            if (ctrl != null && ctrl instanceof DCActionResult) {
                DCActionResult actionResult = (DCActionResult) ctrl;
                DebugLog.logError("UserLogin", "book60\u8fd4\u56de\u6570\u636e = " + actionResult.toString());
                handlePostResult(actionResult, req.buildUrl());
            }
        }

    }

    @Override
    public void notNetConnection(ProtocolRequest req) {
        // Both network failure callbacks hide the spinner and show the same message, and neither
        // resets loginChannel or loginType.
        hideLoadingView();
        handler.obtainMessage(257, "\u7f51\u7edc\u5f02\u5e38,\u8bf7\u7a0d\u540e\u91cd\u8bd5").sendToTarget();
    }

    @Override
    public void error(ProtocolRequest req) {
        hideLoadingView();
        handler.obtainMessage(257, "\u7f51\u7edc\u5f02\u5e38,\u8bf7\u7a0d\u540e\u91cd\u8bd5").sendToTarget();
    }

    @Override
    public void finish(ProtocolRequest req) {

    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    /**
     * Posting to the main-looper handler lets this be called from any thread. It always sets GONE,
     * unlike the toggling 258 message.
     */
    private void hideLoadingView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    // 以UTF-8做URL编码，失败时返回原文
    public static String urlEncode(String account) {
        // On any exception the input is returned unchanged; a null account makes URLEncoder throw,
        // so null is returned. For example, "a b" becomes "a+b".
        String res = account;
        try {
            res = URLEncoder.encode(account, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 判断微信是否已安装
     */
    public boolean isWechatInstalled() {
        // Scans every installed package and compares names case-insensitively, stopping at the
        // first match.
        List<PackageInfo> pinfo = getPackageManager().getInstalledPackages(0);
        boolean isAppInstalled = false;
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase("com.tencent.mm")) {
                isAppInstalled = true;
                break;
            }
        }
        return isAppInstalled;
    }

    /**
     * 获取Qq用户信息
     */
    public void fetchQqUserInfo() {
        // The profile request is issued on the UI thread, and its result arrives in
        // qqUserInfoListener.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QqLoginManager.getInstance().getUserInfo(UserLoginActivity.this, qqUserInfoListener);
            }
        });
    }

}
