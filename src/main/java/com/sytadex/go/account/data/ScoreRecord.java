/*
 * Carries one score entry that callers fill with setScore and setType. toJson builds a fresh
 * object with the keys score, type and remark on each call.
 */
package com.sytadex.go.account.data;

import com.sytadex.go.account.util.JsonHelper;

import org.json.JSONObject;

/**
 * <br>类描述:积分记录
 */
public class ScoreRecord {
	
	/** 分数 */
	private int score;
	/** 行为类型 */
	private int type;
	/** 备注**/
	private String remark;
	
	
	public void setScore(int score) {
		this.score = score;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonHelper.put(json, "score", score);
		JsonHelper.put(json, "type", type);
		JsonHelper.put(json, "remark",remark);
		return json;
	}
}
