/*
 * Holds basic login data parsed from JSON, an account number, nickname, mobile number and two
 * integer login values, with a getter and setter for each.
 */
package com.norrobex.protocol.data;

import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData {
	
	/**ggnum**/
	private String ggnum;
	
	/**nickname**/
	private String nickName;
	
	/**mobile**/
	private String mobile;
	
	/**loginclass**/
	private int loginclass;
	
	/**iflogin**/
	private int iflogin;
	
	/**
	 * constructor
	 **/
	public UserData(JSONObject object){
		try{
			// A null object or a JSONException leaves the unread fields at null or 0; the
			// exception is printed, never rethrown.
			if(object != null){
				// Keys here are ggnum and mobile, not the gg and phone keys read by
				// UserAccountInfo.
				ggnum = DCBase.getString("ggnum", object);
				nickName = DCBase.getString("nickname", object);
				mobile = DCBase.getString("mobile", object);
				loginclass = DCBase.getInt("loginclass", object);
				iflogin = DCBase.getInt("iflogin", object);
			}
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * getter and setter
	 **/
	
	public String getGgnum() {
		return ggnum;
	}

	public void setGgnum(String ggnum) {
		this.ggnum = ggnum;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getLoginclass() {
		return loginclass;
	}

	public void setLoginclass(int loginclass) {
		this.loginclass = loginclass;
	}

	public int getIflogin() {
		return iflogin;
	}

	public void setIflogin(int iflogin) {
		this.iflogin = iflogin;
	}
	
	public String getNickName() {
		return nickName;
	}
	
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}
