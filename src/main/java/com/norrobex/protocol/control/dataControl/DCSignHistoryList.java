/*
 * Parses one page of sign-in history: a title, the total and current page numbers, and a list of
 * SignRecord entries that each hold title, time and content strings. The constructor reads the
 * header fields first, then setRecordList appends the records.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCSignHistoryList implements IControl {

	private String title;
	private int totalPage;
	private int curPage;
	private ArrayList<SignRecord> list = new ArrayList<SignRecord>();

	public DCSignHistoryList(byte[] data) throws JSONException {
		String r = new String(data);
		try {
			JSONObject JSON = new JSONObject(r);
			if (JSON != null) {
				title = DCBase.getString("title", JSON);
				totalPage = DCBase.getInt("totalpage", JSON);
				curPage = DCBase.getInt("currentpage", JSON);
				setRecordList(JSON);
			}
		} catch (JSONException e) {
			// A JSONException from parsing is rethrown with a fixed message.
			throw new JSONException("!!!!!DCRecordList解释JSON数据异常!!!!!");
		}
	}

	/**
	 * Appends rather than replaces, so each call adds to the records already in list. A missing or
	 * null signrecord key adds nothing.
	 */
	public void setRecordList(JSONObject jsonObject) throws JSONException {
		if (!jsonObject.isNull("signrecord")) {
			JSONArray recordArray = jsonObject.getJSONArray("signrecord");
			int l = recordArray.length();
			for (int i = 0; i < l; i++) {
				// Each element must be a JSON object for this cast to succeed.
				JSONObject obj = (JSONObject) recordArray.get(i);
				if (obj != null) {
					SignRecord record = new SignRecord();
					record.signTitle = DCBase.getString("signtitle", obj);
					record.signTime = DCBase.getString("signtime", obj);
					record.signContent = DCBase.getString("signcontent", obj);
					list.add(record);
				}
			}
		}
	}

	public String getTitle() {
		return title;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getCurPage() {
		return curPage;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public ArrayList<SignRecord> getList() {
		return list;
	}

	public int getListSize() {
		return list.size();
	}

	public class SignRecord {
		public String signTime = "";
		public String signTitle = "";
		public String signContent = "";
	}

	@Override
	public int getType() {
		return 20036;
	}

}
