package com.norrobex.protocol.data;

import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A large category (大类) of the category list (20001).
 */
public class TypeLargeInfo implements DataInfo {
	private int id;
	private String name;
	private String imgsrc;

	public TypeLargeInfo(JSONObject jo) {
		if (jo == null) return;
		try {
			id = DCBase.getInt("id", jo);
			name = DCBase.getString("name", jo);
			imgsrc = DCBase.getString("imgsrc", jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgsrc() {
		return imgsrc;
	}
}
