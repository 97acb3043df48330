package com.norrobex.protocol.data;

import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message of the message centre list (20018).
 */
public class MessageInfo implements DataInfo {
	private int msgID;
	private String title;
	private String submitTime;
	private String link;
	private String imgID;
	private String imgSrc;

	public MessageInfo(JSONObject jo) {
		if (jo == null) return;
		try {
			msgID = DCBase.getInt("msgid", jo);
			title = DCBase.getString("title", jo);
			submitTime = DCBase.getString("submittime", jo);
			link = DCBase.getString("link", jo);
			imgID = DCBase.getString("imgid", jo);
			imgSrc = DCBase.getString("imgsrc", jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getMsgID() {
		return msgID;
	}

	public String getTitle() {
		return title;
	}

	public String getSubmitTime() {
		return submitTime;
	}

	public String getLink() {
		return link;
	}

	public String getImgID() {
		return imgID;
	}

	public String getImgSrc() {
		return imgSrc;
	}
}
