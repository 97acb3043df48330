/*
 * Parses a splash-screen list response into a type code, funid, version, current time and a list
 * of StartDisplayItem built from datalist. The raw JSON text is kept and returned by toString.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.data.StartDisplayItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开机画面列表协议
 */
public class DCStartDisplayAtTimeList implements IControl {

	@Override
	public int getType() {
		// A parsed type of 0 falls back to 20028; any other parsed value is returned as it is.
		return type != 0 ? type : 20028;
	}

	private List<StartDisplayItem> startDisplaylist;
	private int funid;
	private String version;
	private String curtime;
	private int type;
	/**
	 * Holds the raw response text, which toString returns unchanged.
	 */
	private String toString = "";

	public DCStartDisplayAtTimeList(byte[] jsondata) throws JSONException {
		String json =new String(jsondata);
		try {
			JSONObject JSON = new JSONObject(json);
			type = DCBase.getInt("type", JSON);
			funid = DCBase.getInt("funid", JSON);
			version = DCBase.getString("version", JSON);
			curtime = DCBase.getString("curtime", JSON);
			setStartDisplayList(JSON);
			toString = json.toString();
		} catch (JSONException ex) {
			throw new JSONException("!!!!!DCBookList解释JSON数据异常!!!!!");
		}
	}

	private void setStartDisplayList(JSONObject jsonObject) throws JSONException {

		// startDisplaylist stays null when datalist is missing or JSON null, and becomes an empty
		// list when datalist is an empty array, so a null list and an empty list come from
		// different inputs.
		if (!jsonObject.isNull("datalist")) {
			JSONArray bookInfoArray = jsonObject.getJSONArray("datalist");
			// 对datalist的json处理
			startDisplaylist = new ArrayList<StartDisplayItem>();
			int l = bookInfoArray.length();
			for (int i = 0; i < l; i++) {
				// getJSONObject throws JSONException for an element that is not an object, and the
				// constructor rethrows it.
				JSONObject obj = bookInfoArray.getJSONObject(i);
				StartDisplayItem bookInfo = new StartDisplayItem(obj);
				startDisplaylist.add(bookInfo);
			}
		}
	}

	public List<StartDisplayItem> getStartDisplaylist() {
		return startDisplaylist;
	}

	public void setStartDisplaylist(List<StartDisplayItem> startDisplaylist) {
		this.startDisplaylist = startDisplaylist;
	}

	public int getFunid() {
		return funid;
	}

	public void setFunid(int funid) {
		this.funid = funid;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCurtime() {
		return curtime;
	}

	public void setCurtime(String curtime) {
		this.curtime = curtime;
	}

	@Override
	public String toString() {
		return toString;
	}
}
