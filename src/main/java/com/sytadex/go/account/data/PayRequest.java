/*
 * Describes one payment request: the constructor fixes pid and coin, and the other fields are set
 * afterwards. toJson writes only appkey, pid, type, pay_mode, coin and pname. orderId, amount,
 * callbackUrl and state stay on the object and are never serialized.
 */
package com.sytadex.go.account.data;

import com.sytadex.go.account.util.JsonHelper;

import org.json.JSONObject;

public class PayRequest {
	/** 支付方式 */
	private int payMode =0;
	/** app凭证 */
	private String appkey;
	/** 应用商品计费点 */
	private String pid;
	/** 应用类型 */
	private int type;
	/** 商品名称 */
	private String productName;
	/** 订单号 */
	private String orderId;
	/** 支付额度 */
	private int amount;
	/** 回调地址 */
	private String callbackUrl;
	/** 支付状态 */
	private int state;
	/** 金币**/
	private int coin;

	/**
	 * 请求参数
	 * @param pid
	 * @param coin
	 */
	public PayRequest(String pid,int coin) {
		this.pid = pid;
		this.coin = coin;
	}

	public int getPayMode() {
		return payMode;
	}

	public void setPayMode(int mode) {
		payMode = mode;
	}

	public void setAppKey(String appKey) {
		this.appkey = appKey;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getOrderId() {
		return orderId;
	}

	public int getAmount(){
		return amount;
	}
	
	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getPid() {
		return pid;
	}

	public String getAppKey() {
		return appkey;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}
	public String getCallbackUrl(){
		return callbackUrl;
	}

	public int getState() {
		return state;
	}

	/**
	 * Builds a new object on each call, so changes made with setters after toJson show up only in
	 * a later call.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonHelper.put(json, "appkey", appkey);
		JsonHelper.put(json, "pid",	pid);
		JsonHelper.put(json, "type",type);
		JsonHelper.put(json, "pay_mode", payMode);
		JsonHelper.put(json, "coin", coin);
		JsonHelper.put(json, "pname", productName);
		return json;
	}
}
