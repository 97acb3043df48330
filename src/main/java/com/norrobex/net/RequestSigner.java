/*
 * Builds a signed URL by appending query parameters and an MD5 "sign" to a base URL. The
 * parameters are the app key, secret and type, the user's id and nickname when set, an optional
 * redirect, and the current time. The sign is the MD5 hex of all values joined in key order,
 * secret included, while the secret itself is left out of the query string.
 */
package com.norrobex.net;

import android.net.Uri;
import android.text.TextUtils;

import com.norrobex.account.UserManager;
import com.norrobex.util.Md5Util;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import jb.activity.mbook.bean.user.GGUserInfo;
import jb.activity.mbook.utils.ApiKeyConfig;

public class RequestSigner {
	/**
	 * Shared by every call; it is cleared at the start of sign and guarded by the synchronized
	 * methods.
	 */
	private static StringBuffer signBuffer = new StringBuffer();

	public static synchronized String sign(String baseUrl, String redirectUrl) {
		clearBuffer();
		// TreeMap sorts the keys, which fixes the join order: appKey, appSecret, appType, appUid,
		// nickName, redirect, timestamp.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("appKey", ApiKeyConfig.getAppKey());
		params.put("appSecret", ApiKeyConfig.getAppSecret());
		params.put("appType", ApiKeyConfig.getAppType());
		GGUserInfo userInfo = UserManager.getInstance().getUserInfo();
		if (userInfo != null) {
			if (!TextUtils.isEmpty(userInfo.getGgid())) {
				params.put("appUid", userInfo.getGgid());
			}
			if (!TextUtils.isEmpty(userInfo.getNickname())) {
				params.put("nickName", userInfo.getNickname());
			}
		}

		if (!TextUtils.isEmpty(redirectUrl)) {
			params.put("redirect", redirectUrl);
		}
		params.put("timestamp", String.valueOf(System.currentTimeMillis()));
		Set<Map.Entry<String, String>> set = params.entrySet();

		// 对加密值进行md5
		StringBuffer md5Buffer = new StringBuffer();
		StringBuffer paramBuffer = new StringBuffer();
		// Only values, without keys or separators, feed the MD5 input. Query values are
		// Uri-encoded and each is followed by '&', so "sign=" ends the string.
		for (Map.Entry<String, String> entry : set) {
			md5Buffer.append(entry.getValue());
			if (!entry.getKey().equalsIgnoreCase("appSecret")) {
				paramBuffer.append(entry.getKey()).append("=")
						.append(Uri.encode(entry.getValue())).append("&");
			}
		}
		// md5的加密
		String sign = Md5Util.getInstance().md5Hex(md5Buffer.toString());
		paramBuffer.append("sign=").append(sign);
		// baseUrl is prepended exactly as given; no '?' or '&' is inserted.
		signBuffer.append(baseUrl).append(paramBuffer);
		return signBuffer.toString();
	}

	public static synchronized void clearBuffer() {
		if (signBuffer != null) {
			signBuffer.delete(0, signBuffer.length());
		}
	}
}
