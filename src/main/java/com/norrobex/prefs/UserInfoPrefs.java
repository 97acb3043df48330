package com.norrobex.prefs;

import android.content.Context;

import com.norrobex.ApiUrls;
import com.norrobex.AppConfig;

/**
 * 用户信息相关偏好
 * 负责 UserInfo 配置文件中用户账号信息的读写
 *
 * 对应 SharedPreferences 名称：UserInfo
 * 对应 Key：
 *   UserID, UserPW, RememberPW, phoneNum, SID, loginUrl, showAccount,
 *   nickname, ggToken, phoneLogin, qqOpenid, qqlogin, wechatUnionId, wechatLogin
 */
public class UserInfoPrefs extends PrefsBase {

	// ========== 单例 ==========
	private static UserInfoPrefs instance;

	public static UserInfoPrefs getInstance() {
		if (instance == null) {
			instance = new UserInfoPrefs();
		}
		return instance;
	}

	@Override
	public void attach(Context context) {
		super.attach(context);
		prefs = appContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	}

	// ========== 用户信息读取 ==========

	/**
	 * 从SharedPreferences加载用户信息
	 */
	public void loadUserInfo() {
		AppConfig.setBuglyUid(prefs.getString("UserID", ""));
		AppConfig.accountPassword = prefs.getString("UserPW", "");
		AppConfig.lastBookId = prefs.getString("phoneNum", "");
		AppConfig.sid = prefs.getString("SID", "");
		ApiUrls.loginUrl = prefs.getString("loginUrl", ApiUrls.loginUrl);
		AppConfig.rememberPassword = prefs.getString("RememberPW", "0");
		AppConfig.loginAccount = prefs.getString("showAccount", "");
        AppConfig.pageTurnModeIndex = prefs.getString("nickname", "");
		AppConfig.userToken = prefs.getString("ggToken","");
	}

	/**
	 * 保存用户信息到SharedPreferences
	 * 保存 UserID、UserPW、phoneNum、SID、loginUrl、RememberPW、showAccount、nickname、ggToken
	 */
	public void saveUserInfo() {
		prefs.edit()
				.putString("UserID", AppConfig.getBuglyUid())
				.putString("UserPW", AppConfig.accountPassword)
				.putString("phoneNum", AppConfig.lastBookId)
				.putString("SID", AppConfig.sid)
				.putString("loginUrl", ApiUrls.loginUrl)
				.putString("RememberPW", AppConfig.rememberPassword)
				.putString("showAccount", AppConfig.loginAccount)
				.putString("nickname", AppConfig.pageTurnModeIndex)
				.putString("ggToken", AppConfig.userToken)
				.commit();
	}

	/**
	 * 设置手机登录标记
	 */
	public void setPhoneLogin(Boolean b) {
		prefs.edit().putBoolean("phoneLogin", b).commit();
	}

	/**
	 * 设置qq登录时的openid
     */
	public void setQqOpenId(String openid) {
		prefs.edit()
				.putString("qqOpenid", openid)
				.commit();
	}

	/**
	 * 设置qq是否登录的标记
     */
	public void setQqLogin(Boolean isLogin) {
		prefs.edit().putBoolean("qqlogin", isLogin).commit();
	}

    public void setWechatUnionId(String unionid){
        prefs.edit()
        .putString("wechatUnionId", unionid)
        .commit();
    }
    public void setWechatLogin(boolean b){
        prefs.edit().putBoolean("wechatLogin", b).commit();
    }

    public void setNickname(String nickname){
        prefs.edit().putString("nickname", nickname).commit();
    }

	public void setGgToken(String ggToken){
		prefs.edit().putString("ggToken", ggToken).commit();
	}

}
