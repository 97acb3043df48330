/*
 * Plain data holder with no logic: each setter overwrites one field as given, with no checks, so
 * null or any other value is stored unchanged. The payment fields and the WeChat profile fields
 * are independent; filling one group leaves the other at its defaults, null for strings and 0 for
 * the ints.
 */
package com.jb.kdbook.wxapi;

/**
 * Holds the fields of one payment request (only nonceStr, timeStamp, sign and extra can be read
 * back) and the WeChat user read after a WeChat login (WXEntryActivity, ThirdPartyLogin).
 */
public class WxApiHelper {
	private String appId;
	private String partnerId;
	private String prepayId;
	private String packageValue;
	private String nonceStr;
	/**
	 * Stored as a Java int, so a value is returned exactly as it was set.
	 */
	private int timeStamp;
	private String sign;
	private String extra;
	private String openId;
	private String nickname;
	private int sex;
	private String province;
	private String city;
	private String country;
	private String headImgUrl;
	private String unionId;
	
	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public String getNonceStr() {
		return nonceStr;
	}
	
	public void setNonceStr(String nonceStr) {
		this.nonceStr = nonceStr;
	}
	
	public int getTimeStamp() {
		return timeStamp;
	}
	
	public void setTimeStamp(int timeStamp) {
		this.timeStamp = timeStamp;
	}
	
	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}
	
	public void setPrepayId(String prepayId) {
		this.prepayId = prepayId;
	}
	
	public void setPackageValue(String packageValue) {
		this.packageValue = packageValue;
	}
	
	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
	
	
	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * WeChat sex: 1 male, 2 female, 0 unknown.
	 */
	public int getGender() {
		// Returns the value given to setSex unchanged, with no mapping applied; 0 if it was never
		// set.
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Returns the URL stored by setHeadImgUrl, or null if it was never set.
	 */
	public String getHeadUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public void setUnionId(String unionId) {
		this.unionId = unionId;
	}
}
