package com.jb.kdbook.wxapi;

/**
 * Holds the fields of one payment request. Only nonceStr, timeStamp, sign and extra can be read
 * back; the remaining fields can only be set.
 */
public class WxApiHelper {
	private String appId;
	private String partnerId;
	private String prepayId;
	private String packageValue;
	private String nonceStr;
	private int timeStamp;
	private String sign;
	private String extra;
	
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
	
	/**
	 * Stored as an int, so the value must fit in the int range.
	 */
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
	
	
}
