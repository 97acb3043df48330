/*
 * Singleton around a lazily created Tencent SDK instance, used for QQ sharing and profile lookup.
 * shareToQQ and shareToQzone remember the calling host and a refresh URL, then pass this object as
 * the share listener. When a share completes, the URL is decoded and handed to ProtocolPageTool.
 * fetchQqUserInfo stores the QQ avatar, nickname and gender in SettingsStore.
 */
package com.jb.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.norrobex.ReaderDialogHost;
import com.norrobex.util.DebugLog;
import com.norrobex.protocol.ProtocolPageTool;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.net.URLDecoder;

import jb.activity.mbook.utils.SettingsStore;
import jb.activity.mbook.utils.SocialConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description QQ登录帮助类
 */
public class QqLoginHelper implements IUiListener {

    private static QqLoginHelper instance;

    private Tencent tencentAuth;

    private ReaderDialogHost currentActivityHelper;

    private String returnUrl;

    private Tencent getTencent(Context context) {
        if (tencentAuth == null) {
            // Uses the application context rather than the activity, and is created only once per
            // helper.
            tencentAuth = Tencent.createInstance(SocialConfig.getQqAppId(), context.getApplicationContext());
        }
        return tencentAuth;
    }

    public static QqLoginHelper getInstance() {
        if (instance == null) {
            instance = new QqLoginHelper();
        }
        return instance;
    }


    public void requestUserInfo(Activity activity, IUiListener listener) {
        // tencentAuth is set only by getTencent, which the share methods call. Until a share has
        // run, this method does nothing.
        if (null != tencentAuth) {
            tencentAuth.login(activity, "get_simple_userinfo", listener);
        }
    }

    public void shareToQQ(ReaderDialogHost activityHelper, Bundle bundle, String noticeRefreshUrl) {
        this.currentActivityHelper = activityHelper;
        this.returnUrl = noticeRefreshUrl;//回调后刷新的目标页面地址
        getTencent(activityHelper.getHostActivity()).shareToQQ(activityHelper.getHostActivity(), bundle, QqLoginHelper.this);
    }

    /**
     * 拉取用户QQ信息
     * @param context
     */
    public void fetchQqUserInfo(final Context context, final QqLoginListener qqListener) {
        // tencentAuth must already exist, created by a share call through getTencent, because it
        // is used here without a check.
        UserInfo mInfo = new UserInfo(context, tencentAuth.getQQToken());
        mInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object result) {
                try {
                    DebugLog.logError("UserLogin", String.valueOf(result));
                    JSONObject response = new JSONObject(result.toString());
                    //填充用户头像
                    if (response.has("figureurl_qq_2")) {
                        SettingsStore.setUserHeadUrl(context, response.getString("figureurl_qq_2"));
                    } else {
                        SettingsStore.setUserHeadUrl(context, response.getString("figureurl_qq_1"));
                    }
                    //填充用户昵称
                    if (response.has("nickname")) {
                        SettingsStore.setNickname(context, response.getString("nickname"));
                    }
                    //填充用户性别
                    if (response.has("gender")) {
                        // Only the exact string "男" maps to 1; any other value, such as "女",
                        // stores 2.
                        int gender = ("男".equals(response.getString("gender"))) ? 1 : 2;
                        SettingsStore.setGender(context, gender);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors and cancellation of the profile request are ignored, so nothing is stored.
            @Override
            public void onError(UiError error) {
            }

            @Override
            public void onCancel() {
            }
        });
    }


    public void shareToQzone(ReaderDialogHost activityHelper, Bundle bundle, String shareRefreshUrl) {

        this.currentActivityHelper = activityHelper;
        this.returnUrl = shareRefreshUrl;//回调后刷新的目标页面地址
        getTencent(activityHelper.getHostActivity()).shareToQzone(activityHelper.getHostActivity(), bundle, this);
    }

    @Override
    public void onCancel() {

    }

    /**
     * Needs a stored host and a non-empty URL. returnUrl is replaced by its decoded form and then
     * routed through ProtocolPageTool.handleServerOrder on that host.
     */
    @Override
    public void onComplete(Object o) {
        //回调后刷新到指定页面
        if (currentActivityHelper != null && null != returnUrl && returnUrl.length() > 0) {
            returnUrl = URLDecoder.decode(returnUrl);
            ProtocolPageTool.handleServerOrder(currentActivityHelper, null, returnUrl, 0);
        }
    }

    @Override
    public void onError(UiError error) {

    }

    public interface QqLoginListener{

    }

}
