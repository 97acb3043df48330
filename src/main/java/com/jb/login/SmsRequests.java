/*
 * Builds two SMS HttpRequests by appending query parameters to URLs read from
 * AppConfig.startGetDataTask. One asks the server to send a code to a phone number; the other
 * checks that code during sign-up.
 */
package com.jb.login;

import com.norrobex.AppConfig;
import com.norrobex.net.HttpRequest;
import com.norrobex.protocol.ProtocolParserType;

public class SmsRequests {

	/**
	 * 短信下发请求
	 * 
	 * @param phoneNum
	 *            手机号码
	 * 
	 * @return HttpRequest
	 */
	public static HttpRequest buildSmsDownloadRequest(String phoneNum) {
		StringBuffer uri = new StringBuffer(
				AppConfig.startGetDataTask.getSmsDownCodeUrl());

		// A base URL with no '?' gets one; otherwise the parameters follow '&'. So base becomes
		// base?FT_USER_MOBILE=..., and base?a=1 becomes base?a=1&FT_USER_MOBILE=....
		if (-1 == uri.indexOf("?")) {
			uri.append('?');
		} else {
			uri.append('&');
		}

		// Values are appended as given, without URL encoding.
		uri.append("FT_USER_MOBILE").append("=").append(phoneNum);
		uri.append("&FT_USER_SMSFID").append("=3");
		uri.append("&FT_USER_FRID").append("=1201");

		HttpRequest httpRequest = new HttpRequest(uri.toString(),
				ProtocolParserType.SMS_DOWN_PARSER);

		return httpRequest;
	}

	/**
	 * 短信注册校验请求
	 * 
	 * @param phoneNum
	 *            手机号码
	 * @param userName
	 *            用户名
	 * @param passWord
	 *            密码，允许为空
	 * @param smsCode
	 *            短信校验码
	 * 
	 * @return HttpRequest
	 */
	public static HttpRequest buildSmsCodeCheckRequest(String phoneNum,
			String userName, String passWord, String smsCode) {
		StringBuffer uri = new StringBuffer(
				AppConfig.startGetDataTask.getSmsCodeCheck());

		if (-1 == uri.indexOf("?")) {
			uri.append('?');
		} else {
			uri.append('&');
		}

		uri.append("FT_USER_MOBILE=").append(phoneNum);
		uri.append("&FT_USER_SMSFID=3");
		uri.append("&FT_USER_FRID=1201");
		uri.append("&FT_USER_NAME=").append(userName);

		// The password parameter is left out when it is null or empty. Mobile, name and code are
		// always appended; a null one appears as the text null.
		if (passWord != null && !passWord.equals("")) {
			uri.append("&FT_USER_PASS=").append(passWord);
		}
		uri.append("&FT_USER_CHECKCODE=").append(smsCode);

		HttpRequest httpRequest = new HttpRequest(uri.toString(),
				ProtocolParserType.SMS_CODE_CHECK);

		return httpRequest;
	}
}
