/*
 * Process-wide holder of the signed-in user: it seeds the user from the local UserInfoStore, then
 * refreshes it from the server through UserRequest. Server results are always saved to the store,
 * but they are kept in memory only when their ggid matches AppConfig.getBuglyUid(). Listeners are
 * notified after each success, failure and logout.
 */
package com.norrobex.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import com.norrobex.AppConfig;
import com.norrobex.prefs.UserInfoPrefs;
import jb.activity.mbook.bean.user.GGUserInfo;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;
import jb.activity.mbook.storage.UserInfoStore;
import jb.activity.mbook.utils.LogUtil;

/**
 * 网络层：与服务器交互
 */
public class UserManager extends UserInfoHolder {
    private static UserManager instance = null;
    /**
     * Field initializers run before the constructor body, so userApi is ready when the constructor
     * calls refreshUserInfo.
     */
    UserRequest userApi = Http.http.createApi(UserRequest.class);

    /**
     * Lazily creates the shared instance on first call, with no locking.
     */
    public static UserManager getInstance() {
        if(instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public UserManager() {
        if(!TextUtils.isEmpty(AppConfig.getBuglyUid())) {
            userInfo = UserInfoStore.getInstance().getUserByGgid(AppConfig.getBuglyUid());
            if(userInfo != null){
                AppConfig.screenWidth = userInfo.getIsBindMobile();
            }
            notifyListeners();
        }
        // The network refresh starts even when no user id is set; the ggid check then drops its
        // result from memory.
        refreshUserInfo(false, null);
    }

    public void refreshUserInfo(boolean shouldCheckToken, String newToken) {
        userApi.loadUserInfo(RequestImpl.buildUserInfo()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<GGUserInfo>() {
            @Override
            public void accept(GGUserInfo newInfo) throws Exception {
                LogUtil.log(newInfo);
                UserInfoStore.getInstance().saveUser(newInfo);
                userInfo = newInfo;
                // 返回的用户与当前登录用户不一致时丢弃
                if (!AppConfig.getBuglyUid().equals(String.valueOf(userInfo.getGgid()))) {
                    // Example: with getBuglyUid() "1234", a response whose ggid is 5678 is still
                    // saved to the store, but userInfo becomes null and listeners receive nothing.
                    userInfo = null;
                }
                if(userInfo != null){
                    AppConfig.screenWidth = userInfo.getIsBindMobile();
                }
                notifyListeners();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtil.error(throwable);
                notifyListeners();
            }
        });
    }

    public synchronized GGUserInfo getUserInfo() {
        return userInfo;
    }

    public static void sendUserInfoChangedBroadcast(Context context, boolean isLazy) {
        Intent intent = new Intent();
        intent.setAction("action_userinfo_ischange");
        intent.putExtra("extra_lazyload", isLazy);
        context.sendBroadcast(intent);
    }

    /**
     * Clears the login fields before calling saveUserInfo and nulls userInfo last; because
     * notifyListeners skips null info, listeners get no callback here.
     */
    public void logout() {
        AppConfig.setBuglyUid("");
        AppConfig.loginPassword = "";
        AppConfig.lastBookId = "";
        AppConfig.loginAccount = "";
        AppConfig.pageTurnModeIndex = "";
        AppConfig.userToken = "";
        UserInfoPrefs.getInstance().saveUserInfo();
        userInfo = null;
        notifyListeners();
    }
}
