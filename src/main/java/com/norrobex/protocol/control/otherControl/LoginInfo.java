/*
 * Builds a login result from an already parsed JSONObject. User details come from a nested object,
 * while message, password, account and action type come from top-level keys. The caller also
 * supplies a ProtocolParserType, which is stored as given and only read back. Every field has a
 * setter, so any value can be replaced after parsing.
 */
package com.norrobex.protocol.control.otherControl;

import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端网络协议登录成功信息,包含一个 ggInfo信息
 * {"ggInfo":{"aid":"","ggnum":"", "guid":0,"isbind":0, "isregist":0,
 * "mobile"
 * :"","nickname":"","sanfang":"","sid":"<sid>"},"msg":"xxx"}
 */
public class LoginInfo implements IControl{
	private LoginUserInfo ggInfo;
	private String msg;
	private String pass;// 密码
	private String account;// 账号
	private ProtocolParserType parserType;//用于区分解析哪个协议的数据
	private int actiontype;//登录类型

	public LoginInfo(JSONObject json, ProtocolParserType parserType)
			throws JSONException {
		this.parserType = parserType;
		
		setGgInfo(json);
		msg = DCBase.getString("msg", json);
		pass = DCBase.getString("pass", json);
		account = DCBase.getString("account",json);
		// The JSON key is the camel-case actionType, while the field and its accessors use
		// actiontype.
		actiontype = DCBase.getInt("actionType", json);
	}

	/**
	 * ggInfo takes priority: userInfo is read only when ggInfo is missing or JSON null. If both
	 * are absent the field is left unchanged, which means null on first construction. A key that
	 * is present but whose value is not an object throws JSONException.
	 */
	public void setGgInfo(JSONObject json) throws JSONException {
		if(!json.isNull("ggInfo")){
			JSONObject jbase = json.getJSONObject("ggInfo");
			ggInfo = new LoginUserInfo(jbase);
		}else if(!json.isNull("userInfo")){
			JSONObject jbase = json.getJSONObject("userInfo");
			ggInfo = new LoginUserInfo(jbase);
		}
	}
	
	public LoginUserInfo getGgInfo() {
		return ggInfo;
	}

	public void setGgInfo(LoginUserInfo ggInfo) {
		this.ggInfo = ggInfo;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	@Override
	public int getType() {
		return 0;
	}

	public ProtocolParserType getParserType() {
		return parserType;
	}

	public void setParserType(ProtocolParserType parserType) {
		this.parserType = parserType;
	}

	/**
	 * @return the actiontype
	 */
	public int getActiontype() {
		return actiontype;
	}

	/**
	 * @param actiontype the actiontype to set
	 */
	public void setActiontype(int actiontype) {
		this.actiontype = actiontype;
	}

	@Override
	public String toString() {
		return "GGLoginInfo{" + "ggInfo=" + ggInfo + ", msg='" + msg + '\''
				+ ", pass='" + pass + '\'' + ", account='" + account + '\''
				+ ", parserType=" + parserType + ", actiontype=" + actiontype
				+ '}';
	}
}
