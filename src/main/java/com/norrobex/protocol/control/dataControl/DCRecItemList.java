/*
 * Parses a paged recommendation response into an ordered list of DCRecList blocks, one per element
 * of "items", plus the total page count and a comment count.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCRecItemList implements IControl{
	
	// 推荐列表集合
	private ArrayList<DCRecList> dcList = new ArrayList<DCRecList>();
	// 分页
	private int totalPages = 0;
	// 评论数
	private int commentsNum = 0;

	/**
	 * 解释JSON数据
	 * @param jstring 返回的JSON数据
	 * @throws JSONException
	 */
	public DCRecItemList(String jstring) throws JSONException {
		try {
			JSONObject temp = new JSONObject(jstring);
			if(temp != null){
				commentsNum=DCBase.getInt("commentsNum", temp);
				JSONArray json_item = DCBase.getJSONArray("items", temp);
				DCRecList dclist;
				// When "items" is absent or empty, the initial empty list is kept, so
				// getDCItemList returns an empty list rather than null.
				if(json_item != null && json_item.length() > 0){	
					dcList = new ArrayList<DCRecList>();
					for (int i = 0; i < json_item.length(); i ++){
						// The JSONObject constructor of DCRecList catches its own parse errors. A
						// malformed item therefore becomes a partly filled entry instead of
						// failing the whole list.
						dclist = new DCRecList(json_item.getJSONObject(i));
						dcList.add(dclist);
					}		
				}	
				// Read after the items, so a failure inside the item loop leaves it unset before
				// the rethrow.
				totalPages = DCBase.getInt("totalPages", temp);
			}
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCRecList解释JSON数据异常!!!!!");
		}
	}
	
	/**
	 * 推荐列表集合
	 */
	public List<DCRecList> getDCItemList() {
		return dcList;
	}

	/**
	 * 返回数据类型
	 */
	@Override
	public int getType() {
		return 20039;
	}

	public int getTotalPages() {
		return totalPages;
	}
}
