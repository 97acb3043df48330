package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.data.TopicInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one page of topics; getType reports 20005.
 */
public class DCTopicList implements IControl {
	private int total;
	private int totalPage;
	private int currentPage;
	private List<TopicInfo> topiclist = new ArrayList<TopicInfo>();

	public DCTopicList(byte[] pcb) throws JSONException {
		String jasonStr = new String(pcb);
		try {
			JSONObject jo = new JSONObject(jasonStr);
			total = DCBase.getInt("total", jo);
			totalPage = DCBase.getInt("totalpage", jo);
			currentPage = DCBase.getInt("currentpage", jo);
			JSONArray ja = DCBase.getJSONArray("topiclist", jo);
			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					topiclist.add(new TopicInfo(ja.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCTopicList解释JSON数据异常!!!!!");
		}
	}

	@Override
	public int getType() {
		return 20005;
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

	public List<TopicInfo> getTopiclist() {
		return topiclist;
	}
}
