/*
 * Holds one user reward record parsed from JSON, with getters only, so its values are fixed once
 * the constructor returns.
 */
package com.norrobex.protocol.data;

import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 个人中心-用户奖励
 */
public class UserReward implements DataInfo {

	// 用户内码 
	private String gg;
	// 用户等级
	private int levelid;
	// 奖励id
	private int rid;
	// 奖励状态
	private int status;
	// 奖励类型
	private int rtype;
	// 奖励数量
	private int amount;
	// 奖励描述
	private String detail;

	public UserReward(JSONObject object) {
		if (object != null) {
			// Keys are read in declaration order; a JSONException stops at the failing key, and
			// the remaining fields keep null or 0 while the exception is only printed.
			try {
				gg = DCBase.getString("gg", object);
				levelid = DCBase.getInt("levelid", object);
				rid = DCBase.getInt("rid", object);
				status = DCBase.getInt("status", object);
				rtype = DCBase.getInt("rtype", object);
				amount = DCBase.getInt("amount", object);
				detail = DCBase.getString("detail", object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getGg() {
		return gg;
	}

	public int getLevelid() {
		return levelid;
	}

	public int getRid() {
		return rid;
	}

	public int getStatus() {
		return status;
	}

	public int getRtype() {
		return rtype;
	}

	public int getAmount() {
		return amount;
	}

	public String getDetail() {
		return detail;
	}

}
