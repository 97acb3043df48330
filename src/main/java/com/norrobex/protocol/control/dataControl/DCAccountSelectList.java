/*
 * Parses a JSON byte payload into a list of UserData entries plus type and funid codes, and
 * exposes them through getters. The list is built once in the constructor, and the same list
 * object is handed out by getAccountList and shared with clones.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.data.UserData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCAccountSelectList implements IControl,Cloneable{

	private int type;
	private List<UserData> accountlist;
	private int funid;

	public DCAccountSelectList(byte[] bytes) throws JSONException {
		String jsonStr = new String(bytes);
		try {
			JSONObject obj = new JSONObject(jsonStr);
			type = DCBase.getInt("type", obj);
			funid = DCBase.getInt("funid", obj);
			setAccountList(obj);
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCBookList解释JSON数据异常!!!!!");
		} catch (Throwable e) {
			throw e;
		}
	}


	private void setAccountList(JSONObject json) throws JSONException {
		// An absent or JSON-null accountlist leaves the field null, so getAccountList can return
		// null rather than an empty list.
		if (json.isNull("accountlist")) {
			return;
		}
		JSONArray jArr = json.getJSONArray("accountlist");
		accountlist = new ArrayList<UserData>();
		int len = jArr.length();
		for (int i = 0; i < len; i++) {
			JSONObject jObj = jArr.getJSONObject(i);
			UserData account = new UserData(jObj);
			accountlist.add(account);
		}

	}


	public int getFunid() {
		return funid;
	}


	public void setFunid(int funid) {
		this.funid = funid;
	}

	@Override
	public int getType() {
		return 20020;
	}

	public void setType(int type) {
		this.type = type;
	}


	public List<UserData> getAccountList() {
		return accountlist;
	}


	@Override
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
	

}
