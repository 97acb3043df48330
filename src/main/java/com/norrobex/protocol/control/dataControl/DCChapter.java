/*
 * Parses a book's chapter index from JSON bytes: the book id and name, a downloadable flag, and
 * start/end ranges, one ChapterIndexInfo per element of "indexes". Extending DCBase lets it call
 * getInt, getString and getBoolean directly.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.otherControl.ChapterIndexInfo;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCChapter extends DCBase implements IControl {
	private int bookid = 0;
	private String bookname = "";
	private List<ChapterIndexInfo> indexes;
	private boolean isdown;

	public DCChapter(byte[] pcb) throws JSONException {
		// Created before parsing, so getIndexs returns an empty list rather than null when
		// "indexes" is an empty array.
		indexes = new ArrayList<ChapterIndexInfo>();
		isdown = false;
		String jasonStr = new String(pcb);
		try {
			LogUtil.log("DCChapter:" + jasonStr);
			JSONObject jo = new JSONObject(jasonStr);
			if (jo != null) {
				this.bookid = getInt("bookid", jo);
				this.bookname = getString("bookname", jo);
				this.isdown = getBoolean("isdown", jo);

				JSONArray jsonArray = jo.getJSONArray("indexes");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ChapterIndexInfo index = new ChapterIndexInfo();
					index.start = getInt("start", jsonObject);
					index.end = getInt("end", jsonObject);
					indexes.add(index);
				}
			}
		} catch (Exception e) {
			// Catches any exception, not only JSON ones, so a missing "indexes" array or a bad
			// element both surface as a JSONException.
			throw new JSONException("!!!!!DCDirList解释JSON数据异常!!!!!");
		}
	}

	public int getBookid() {
		return bookid;
	}

	public String getBookName() {
		return bookname;
	}

	public boolean isDownloadable() {
		return isdown;
	}

	public List<ChapterIndexInfo> getIndexs() {
		return indexes;
	}

	@Override
	public int getType() {
		return 20033;
	}

	@Override
	public String toString() {
		// Writes each range as start-end followed by a semicolon: ranges 0-120 and 121-300 give
		// "0-120;121-300;", and an empty list gives "".
		StringBuilder sb = new StringBuilder();
		for (ChapterIndexInfo index : indexes) {
			sb.append(index.start);
			sb.append('-');
			sb.append(index.end);
			sb.append(';');
		}
		return sb.toString();
	}

}
