package com.norrobex.protocol.data;

import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One comment of a book's comment list (20003).
 */
public class CommentInfo implements DataInfo {
	private String userName;
	private String content;
	private String pubTime;

	public CommentInfo(JSONObject jo) {
		if (jo == null) return;
		try {
			userName = DCBase.getString("userName", jo);
			content = DCBase.getString("content", jo);
			pubTime = DCBase.getString("pubTime", jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getUserName() {
		return userName;
	}

	public String getContent() {
		return content;
	}

	public String getPubTime() {
		return pubTime;
	}
}
