/*
 * Drives QQ and WeChat sign-in for one Activity: each path gets an openid and a nickname from the
 * platform, stores profile fields through SettingsStore, then posts them to the app server through
 * requestThirdLogin, which hands the server's GGLoginInfo to the LoginCallback. The host activity
 * must forward its onActivityResult here, because both platform results arrive that way. The
 * openId field is shared state: each path sets it before requestThirdLogin reads it. A loading
 * dialog is shown when a login starts and is dismissed on each failure and cancel path and when
 * the server call ends.
 */
package jb.activity.mbook.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.norrobex.AppConfig;
import com.norrobex.util.PackageChecker;
import com.norrobex.util.ToastUtils;
import com.jb.kdbook.wxapi.QqLoginManager;
import com.jb.kdbook.wxapi.WXEntryActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import jb.activity.mbook.bean.user.GGLoginInfo;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;
import jb.activity.mbook.ui.widget.LoadingDialog;
import jb.activity.mbook.utils.LogUtil;

import org.json.JSONObject;

public class ThirdPartyLogin {
    private Activity activity;
    private UserRequest userRequest;
    private LoginCallback callback;
    private String openId;
    public LoadingDialog loadingDialog;

    public interface LoginCallback {
        void onLoginSuccess(jb.activity.mbook.bean.user.GGLoginInfo ggLoginInfo);
    }

    public ThirdPartyLogin(Activity activity, LoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // The API is created once per instance from the shared Http client.
        this.userRequest = Http.http.createApi(UserRequest.class);
    }

    /**
     * QQ第三方登录
     */
    public void loginWithQQ() {
        showLoading();
        QqLoginManager.getInstance().login(activity, qqListener);
    }

    /**
     * 微信第三方登录
     */
    public void loginWithWeChat() {
        // Without WeChat installed, only a toast is shown and no loading dialog is opened.
        boolean installed = PackageChecker.isWeChatInstalled();
        if (installed) {
            showLoading();
            Intent intent = new Intent(activity, WXEntryActivity.class);
            intent.putExtra("from_login", true);
            activity.startActivityForResult(intent, 200);
        } else {
            ToastUtils.showShortToast(activity, "\u8bf7\u5b89\u88c5\u5fae\u4fe1\u540e\u518d\u5c1d\u8bd5\u5fae\u4fe1\u767b\u5f55");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 200 is the WeChat screen started in loginWithWeChat; the two QQ request codes
        // below are handed to the Tencent SDK, which parses the result and calls back into
        // qqListener.
        if (requestCode == 200) {
            // 微信活动结果
            if (AppConfig.wxApiHelper != null) {
                // The openid must be set before requestThirdLogin, which sends this field to the
                // server.
                openId = AppConfig.wxApiHelper.getOpenId();
                requestThirdLogin("wx", AppConfig.wxApiHelper.getNickname());

                if (!TextUtils.isEmpty(AppConfig.wxApiHelper.getNickname())) {
                    SettingsStore.setNickname(activity, AppConfig.wxApiHelper.getNickname());
                }
                // setGender rejects values outside 0 to 2, and head type 2 marks a WeChat avatar.
                SettingsStore.setGender(activity, AppConfig.wxApiHelper.getGender());
                SettingsStore.setUserHeadUrl(activity, AppConfig.wxApiHelper.getHeadUrl());
                SettingsStore.setUserHeadType(activity, 2);
            } else {
                dismissLoading();
                ToastUtils.showShortToast(activity, "\u5fae\u4fe1\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
            }
        } else if (requestCode == 11101 || requestCode == 10102) {
            // QQ活动结果
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    /**
     * QQ授权监听
     */
    private IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object value) {
            // First QQ step: a non-null JSON result carries access_token, expires_in and openid; a
            // missing key throws, which is caught and only dismisses the dialog.
            LogUtil.log("onComplete->");
            if (value != null) {
                try {
                    JSONObject json = (JSONObject) value;
                    String token = json.getString("access_token");
                    String expires = json.getString("expires_in");
                    openId = json.getString("openid");
                    // Credentials go to both QqLoginManager and the login preferences before the
                    // profile is requested.
                    QqLoginManager.getInstance().saveCredentials(openId, token, expires);

                    SettingsStore.setOpenId(activity, openId);
                    SettingsStore.setAccessToken(activity, token);

                    LogUtil.log("expires = " + expires + "\nopenId = " + openId);
                    // Second QQ step: the profile arrives in userInfoListener, which finishes the
                    // login.
                    QqLoginManager.getInstance().getUserInfo(activity, userInfoListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissLoading();
                }
            } else {
                dismissLoading();
            }
        }

        @Override
        public void onError(UiError error) {
            LogUtil.log("onError->");
            dismissLoading();
        }

        @Override
        public void onCancel() {
            LogUtil.log("onCancel->");
            dismissLoading();
        }
    };

    /**
     * Reads nickname, gender and avatar from the QQ profile, saves them, then calls
     * requestThirdLogin with the qq tag; a missing nickname throws and ends the login with the
     * dialog dismissed.
     */
    private IUiListener userInfoListener = new IUiListener() {
        @Override
        public void onComplete(Object value) {
            if (value != null) {
                try {
                    JSONObject json = (JSONObject) value;
                    LogUtil.log("json : " + json.toString());
                    String nickName = json.getString("nickname");
                    if (json.has("gender")) {
                        // Gender is only written when present: 1 when it equals the fixed string
                        // compared here, and 2 for any other value.
                        int gender = 1;
                        if (!"\u7537".equals(json.getString("gender"))) {
                            gender = 2;
                        }
                        SettingsStore.setGender(activity, gender);
                    }

                    boolean success;
                    // The figureurl_qq_2 avatar is preferred; otherwise figureurl_qq_1 is read
                    // with optString, which gives an empty string when absent.
                    if (json.has("figureurl_qq_2")) {
                        success = SettingsStore.setUserHeadUrl(activity, json.getString("figureurl_qq_2"));
                    } else {
                        success = SettingsStore.setUserHeadUrl(activity, json.optString("figureurl_qq_1"));
                    }
                    // Head type 1 is stored only after the avatar URL was committed.
                    if (success) {
                        success = SettingsStore.setUserHeadType(activity, 1);
                    }
                    SettingsStore.setNickname(activity, nickName);

                    requestThirdLogin("qq", nickName);
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissLoading();
                }
            } else {
                dismissLoading();
            }
        }

        @Override
        public void onError(UiError error) {
            dismissLoading();
        }

        @Override
        public void onCancel() {
            dismissLoading();
        }
    };

    /**
     * 使用第三方方式请求登录
     */
    private void requestThirdLogin(String tag, String nick) {
        // The tag chooses the QQ or WeChat request body; any tag other than qq, including wx,
        // builds the WeChat one.
        userRequest.thirdLogin(openId,
                nick, "qq".equals(tag) ? RequestImpl.buildQQLogin() : RequestImpl.buildWXLogin())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<jb.activity.mbook.bean.user.GGLoginInfo>() {
                    @Override
                    public void accept(jb.activity.mbook.bean.user.GGLoginInfo info) throws Exception {
                        // Success only hands the result to the callback; the dialog is closed by
                        // the completion action below.
                        callback.onLoginSuccess(info);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.error(throwable);
                        // On error, the throwable's message is toasted and the dialog is closed
                        // here, since RxJava delivers no completion after an error.
                        ToastUtils.showShortToast(activity, throwable.getMessage());
                        dismissLoading();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissLoading();
                    }
                });
    }

    public void showLoading() {
        // One dialog per instance, created lazily and reused, the same pattern as
        // DialogController.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

}
