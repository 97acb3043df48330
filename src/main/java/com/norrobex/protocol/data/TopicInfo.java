package com.norrobex.protocol.data;

import com.norrobex.protocol.control.baseControl.BCImage;
import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One topic (专题) of the topic list (20005).
 */
public class TopicInfo implements DataInfo {
	private int id;
	private String title;
	private String subTitle;
	private String summary;
	private String pubTime;
	private int number;
	private BCImage cover;

	public TopicInfo(JSONObject jo) {
		if (jo == null) return;
		try {
			id = DCBase.getInt("id", jo);
			title = DCBase.getString("title", jo);
			subTitle = DCBase.getString("subtitle", jo);
			summary = DCBase.getString("summary", jo);
			pubTime = DCBase.getString("pubtime", jo);
			number = DCBase.getInt("number", jo);
			cover = DCBase.getBCImage(jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getSummary() {
		return summary;
	}

	public String getPubTime() {
		return pubTime;
	}

	public int getNumber() {
		return number;
	}

	public BCImage getCover() {
		return cover;
	}
}
