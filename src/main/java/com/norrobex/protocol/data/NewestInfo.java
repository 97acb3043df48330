/*
 * Holds the book id and the menu id of the newest chapter, read from the "bookid" and "menuid"
 * JSON keys.
 */
package com.norrobex.protocol.data;

import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新章节信息
 *
 */
public class NewestInfo implements DataInfo {
    private int bookID;
    private int menuID;
    
    public NewestInfo(JSONObject jo){
        // With a null object, or when a read throws JSONException, any id not yet set stays 0.
        if (jo != null) {
            try {
            	this.bookID = DCBase.getInt("bookid", jo);
            	this.menuID = DCBase.getInt("menuid", jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

	public int getBookID() {
		return bookID;
	}

	public void setBookID(int bookID) {
		this.bookID = bookID;
	}

	public int getMenuID() {
		return menuID;
	}

	public void setMenuID(int menuID) {
		this.menuID = menuID;
	}
}
