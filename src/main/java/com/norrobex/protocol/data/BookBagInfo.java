package com.norrobex.protocol.data;

import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One book of a book bag list (20017).
 */
public class BookBagInfo implements DataInfo {
	private int bookId;
	private String bookName;
	private String imgSrc;

	public BookBagInfo(JSONObject jo) {
		if (jo == null) return;
		try {
			bookId = DCBase.getInt("bookid", jo);
			bookName = DCBase.getString("bookname", jo);
			imgSrc = DCBase.getString("imgsrc", jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getBookId() {
		return bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public String getImgSrc() {
		return imgSrc;
	}
}
