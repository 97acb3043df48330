/*
 * Models the token pair returned on sign-in: readJson fills it from a server JSON object,
 * writeJson puts it back under the same keys, and equals compares two instances. readJson does not
 * read last_refresh_stamp, and neither method carries source, so these two values do not survive a
 * write and read cycle. source records how the login started, and isRegister and isAutoLogin test
 * it.
 */
package com.sytadex.go.account.data;

import com.sytadex.go.account.util.JsonHelper;

import org.json.JSONObject;

/**
 * 
 * <br>类描述:访问授权令牌类
 */
public class AuthToken {

	/* 凭证信息授权信息 */
	/** 访问授权令牌 */
	private String accessToken;
	/** 访问授授权刷新令牌 */
	private String refreshToken;
	/** 令牌有效时间 */
	private long expiresIn;
	/** 刷新令牌有效时间 */
	private long refreshExpiresIn;
	/** 最后刷新令牌时间戳 */
	private long lastRefreshStamp;
	/** 登录操作来源，如 auto/register */
	private String source = "";

	/**
	 * 设置访问授权令牌
	 * 
	 * @param token
	 */
	public void setAccessToken(String token) {
		accessToken = token;
	}

	/**
	 * 设置访问授权刷新令牌
	 * 
	 * @param refreshToken
	 */
	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	/**
	 * 获取访问授权令牌
	 * 
	 * @return String accessToken
	 */
	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * 获取访问授权刷新令牌
	 * 
	 * @return String refreshToken
	 */
	public String getRefreshToken() {
		return refreshToken;
	}

	/**
	 * 设置令牌有效时间
	 * 
	 * @param expiresInTime
	 */
	public void setExpiresIn(long expiresInTime) {
		expiresIn = expiresInTime;
	}

	/**
	 * 设置刷新令牌有效时间
	 * 
	 * @param refreshExpiresInTime
	 */
	public void setRefreshExpiresIn(long refreshExpiresInTime) {
		refreshExpiresIn = refreshExpiresInTime;
	}

	/**
	 * 获取刷新令牌有效时间
	 * 
	 * @return long refreshExpiresIn
	 */
	public long getRefreshExpiresIn() {
		return refreshExpiresIn;
	}

	
	/**
	 * 获取令牌有效时间
	 * 
	 * @return long expiresIn
	 */
	public long getExpiresIn() {
		return expiresIn;
	}

	/**
	 * 接收服务器令牌信息 accessToken,refreshToken,expiresIn
	 * 
	 * @param json
	 */
	public void readJson(JSONObject json) {
		if (json != null) {
			// For a missing key optString gives an empty string rather than null, so a later
			// writeJson will include the key.
			accessToken = json.optString("access_token");
			try {
				// expires_in arrives as text; a missing or non-numeric value makes Long.valueOf
				// throw, and the exception is swallowed so expiresIn keeps its previous value.
				expiresIn = Long.valueOf(json.optString("expires_in"));
			} catch (Exception e) {
			}
			refreshToken = json.optString("refresh_token");
			refreshExpiresIn = json.optLong("re_expires_in");
		}
	}

	/**
	 * 将令牌信息写入json
	 * 
	 * @param json
	 */
	public void writeJson(JSONObject json) {
		if (accessToken != null) {
			JsonHelper.put(json, "access_token", accessToken);
		}
		if (refreshToken != null) {
			JsonHelper.put(json, "refresh_token", refreshToken);
		}
		// expiresIn is written as a string so that readJson can parse it back with Long.valueOf;
		// the two lifetimes and the stamp are written even when they are zero.
		JsonHelper.put(json, "expires_in", expiresIn + "");
		JsonHelper.put(json, "re_expires_in", refreshExpiresIn);
		JsonHelper.put(json, "last_refresh_stamp", lastRefreshStamp);
	}

	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}
		if (object == this) {
			return true;
		}
		// Two tokens match only when the other's refresh token is non-null and equal, the access
		// tokens are equal or both null, and both lifetimes agree; lastRefreshStamp and source are
		// not compared.
		if (object instanceof AuthToken
				&& ((AuthToken) object).getRefreshToken() != null
				&& ((AuthToken) object).getRefreshToken().equals(refreshToken)
				&& (accessToken == null ? ((AuthToken) object).getAccessToken() == null
						: accessToken.equals(((AuthToken) object).getAccessToken()))
				&& ((AuthToken) object).getExpiresIn() == expiresIn
				&& ((AuthToken) object).getRefreshExpiresIn() == refreshExpiresIn) {
			return true;
		}

		return false;
	}
	
	/**
	 * 是否注册与登录一体化
	 */
	public boolean isRegister(){
		// source starts as the empty string but setSource can make it null, hence the null check.
		if(source!=null && source.equals("register")){
			return true;
		}
		return false;
	}
	/**
	 * 一键登录
	 */
	public boolean isAutoLogin(){
		// A "register" source also counts here, so whenever isRegister is true isAutoLogin is true
		// as well.
		if(source!=null && (source.equals("register")||source.equals("auto"))){
			return true;
		}
		return false;
	}
	

	/**
	 * 
	 * @param source
	 *            the source to set
	 */
	public void setSource(String source) {
		this.source = source;
	}
}
