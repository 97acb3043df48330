/*
 * Holds one row of recharge history as RechargeRecordPage builds it: that class sets every field,
 * and status is the only value with a getter, which it uses to filter rows. displayTime and
 * outDate hold formatted text rather than timestamps, fee is a double, and coin and overCoin are
 * ints.
 */
package com.sytadex.go.account.data;

/**
 * 
 * <br>类描述:充值记录
 */
public class RechargeRecord {
	/** 应用商品计费点 */
	private String pid;
	/** 金币 */
	private int coin;
	/** 应用凭证 */
	private String appKey;
	/** 商品名称 */
	private String pname;
	/** 充值额度 */
	private double fee;
	/** 充值时间 */
	private String displayTime;
	/** 类型 */
	private String type;
	/** 充值状态 */
	private int status;
	/** 记录类型 */
	private int recordType;
	private int overCoin;
	/** 订单类型 */
	private int orderType;
	/** 过期时间,无过期时间时为"0" */
	private String outDate;
	
	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setCoin(int coin) {
		this.coin = coin;

	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDisplayTime(String dtime) {
		this.displayTime = dtime;
	}
	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}
	

	
	public void setPname(String pname) {
		this.pname = pname;
	}
	public void setFee(double fee) {
		this.fee = fee;
	}

	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status){
		this.status = status;
	}
	
	public void setOverCoin(int overCoin) {
		this.overCoin = overCoin;
	}
	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}
	
	public void setOutDate(String outDate) {
		this.outDate = outDate;
	}
}
