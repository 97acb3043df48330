package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.data.MessageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one page of the message centre; getType reports 20018.
 */
public class DCMessageList implements IControl {
	private int total;
	private int totalPage;
	private int currentPage;
	private List<MessageInfo> msgList = new ArrayList<MessageInfo>();

	public DCMessageList(byte[] pcb) throws JSONException {
		String jasonStr = new String(pcb);
		try {
			JSONObject jo = new JSONObject(jasonStr);
			total = DCBase.getInt("total", jo);
			totalPage = DCBase.getInt("totalpage", jo);
			currentPage = DCBase.getInt("currentpage", jo);
			JSONArray ja = DCBase.getJSONArray("msglist", jo);
			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					msgList.add(new MessageInfo(ja.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCMessageList解释JSON数据异常!!!!!");
		}
	}

	@Override
	public int getType() {
		return 20018;
	}

	public int getTotal() {
		return total;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public List<MessageInfo> getMsgList() {
		return msgList;
	}
}
