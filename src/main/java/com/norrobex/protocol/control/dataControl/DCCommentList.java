package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.data.CommentInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one page of a book's comments; getType reports 20003.
 */
public class DCCommentList implements IControl {
	private int bookId;
	private int total;
	private int totalPage;
	private int currentPage;
	private List<CommentInfo> commentList;

	public DCCommentList(byte[] pcb) throws JSONException {
		String jasonStr = new String(pcb);
		try {
			JSONObject jo = new JSONObject(jasonStr);
			bookId = DCBase.getInt("bookid", jo);
			total = DCBase.getInt("total", jo);
			totalPage = DCBase.getInt("totalpage", jo);
			currentPage = DCBase.getInt("currentpage", jo);
			JSONArray ja = DCBase.getJSONArray("commentlist", jo);
			if (ja != null) {
				commentList = new ArrayList<CommentInfo>();
				for (int i = 0; i < ja.length(); i++) {
					commentList.add(new CommentInfo(ja.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCCommentList解释JSON数据异常!!!!!");
		}
	}

	@Override
	public int getType() {
		return 20003;
	}

	public int getBookId() {
		return bookId;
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

	public List<CommentInfo> getCommentList() {
		return commentList;
	}
}
