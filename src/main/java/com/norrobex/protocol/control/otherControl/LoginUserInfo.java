package com.norrobex.protocol.control.otherControl;

import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user part ("ggInfo" or "userInfo") of a login reply: gg number, nick name, phone and sid.
 */
public class LoginUserInfo {
	private String id;
	private String name;
	private String mobile;
	private String sid;

	public LoginUserInfo(JSONObject jo) throws JSONException {
		id = DCBase.getString("ggnum", jo);
		name = DCBase.getString("nickname", jo);
		mobile = DCBase.getString("mobile", jo);
		sid = DCBase.getString("sid", jo);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getSid() {
		return sid;
	}
}
