package com.norrobex.protocol.data;

import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A middle category (中类) of the category list (20001), with its count of new books.
 */
public class TypeMidInfo implements DataInfo {
	private int id;
	private String name;
	private int newnum;

	public TypeMidInfo(JSONObject jo) {
		if (jo == null) return;
		try {
			id = DCBase.getInt("id", jo);
			name = DCBase.getString("name", jo);
			newnum = DCBase.getInt("newnum", jo);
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

	public int getNewBookCount() {
		return newnum;
	}

	public void setNewnum(int newnum) {
		this.newnum = newnum;
	}
}
