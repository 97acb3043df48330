/*
 * Keeps one shared Tencent SDK instance for QQ login. init creates the instance, login starts
 * authorization, saveCredentials restores a stored session, and getUserInfo queries the profile
 * with the current token. init must run before login, logout or getUserInfo, because they use the
 * instance without a null check.
 */
package com.jb.kdbook.wxapi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.norrobex.util.DebugLog;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import jb.activity.mbook.utils.SocialConfig;

public class QqLoginManager {

    private static QqLoginManager instance;

    /**
     * Set when a login starts and cleared only by logout. If login is called again while this is
     * set, it logs out first.
     */
    private boolean loggingIn = false;

    private Tencent tencent;

    private UserInfo connectApi;

    private QqLoginManager() {
    }

    public static QqLoginManager getInstance() {
        if (instance == null) {
            instance = new QqLoginManager();
        }
        return instance;
    }

    public void init(Context context) {
        DebugLog.logError("UserLogin", "初始化腾讯SDK : " + SocialConfig.getQqAppId());
        tencent = Tencent.createInstance(SocialConfig.getQqAppId(), context);
    }

    public void login(Activity activity, IUiListener listener) {
        if (loggingIn) {
            logout(activity);
        }
        // Authorization starts only when the SDK reports no valid session. With a valid session
        // nothing is started and the flag is left as it was.
        if (!tencent.isSessionValid()) {
            tencent.login(activity, "all" , listener);
            loggingIn = true;
            DebugLog.logError("UserLogin", "QQ登录");
        }
    }

    public void logout(Context context) {
        tencent.logout(context);
        loggingIn = false;
    }

    public void saveCredentials(String openId, String accessToken, String expires) {
        // All three values must be non-empty and init must have run; otherwise nothing is stored.
        if (tencent != null && !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken) && !TextUtils
                .isEmpty(expires)) {
            tencent.setOpenId(openId);
            tencent.setAccessToken(accessToken, expires);
        }
    }

    public void getUserInfo(Context context, IUiListener listener) {
        connectApi = new UserInfo(context, tencent.getQQToken());
        connectApi.getUserInfo(listener);
    }
}
