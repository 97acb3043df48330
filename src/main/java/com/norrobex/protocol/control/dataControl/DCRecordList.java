/*
 * Parses a paged record-query response: a link, a title, page numbers, a dtype code, and a plain
 * list of strings from "recordlist". The byte-array constructor reads every field, and any JSON
 * error surfaces as a JSONException. The remaining methods are getters and setters over the stored
 * values.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录查询列表
 *
 */
public class DCRecordList implements IControl {
	//成员变量    
	private String href;///超链接
	private String title;///标题
	private int totalPage;//总页数
	private int curPage;
	private List<String> recordList;//记录列表
	private int dtype;
	/**
	 * 解释JSON数据
	 * @param jsbyte JSON数据
	 * @throws JSONException
	 */
	public DCRecordList(byte[] jsbyte)throws JSONException{
		// Decoded with the platform default charset.
		String jstring=new String(jsbyte);
		try{
			JSONObject json=new JSONObject(jstring);
			if(json!=null){
				this.href=DCBase.getString("href", json);
				this.title=DCBase.getString("title", json);
				// The server keys are lower-case "totalpage" and "currentpage", which differ from
				// the field names.
				this.totalPage=DCBase.getInt("totalpage", json);
				this.curPage=DCBase.getInt("currentpage", json);
				this.dtype=DCBase.getInt("dtype", json);
				setRecordList(json);
			}
		}catch(JSONException e){
			throw new JSONException("!!!!!DCRecordList解释JSON数据异常!!!!!");
		}
	}
	
	/**
	 * 解释服务器分层JSON列表数据
	 * @param json 服务器分层JSON列表数据
	 * @throws JSONException
	 */
	public void setRecordList(JSONObject json)throws JSONException{
		// An absent or JSON-null "recordlist" leaves recordList null, so getRecordList can return
		// null.
		if(!json.isNull("recordlist")){
			JSONArray json_record=json.getJSONArray("recordlist");
			List<String> list=new ArrayList<String>();
			int si=json_record.length();
			for(int i=0;i<si;i++){
				// Entries are kept as strings in server order with no further parsing.
				String str=json_record.getString(i);
				list.add(str);
			}
			setRecordList(list);
		}
	}
	
	/**
	 * 返回数据类型
	 */
	@Override
	public int getType() {
		return 20011;
	}

	/**
	 * 返回超链接
	 * @return href
	 */
	public String getHref() {
		return href;
	}

	/**
	 * 设置超链接
	 * @param href 超链接
	 */
	public void setHref(String href) {
		this.href = href;
	}

	/**
	 * 返回标题
	 * @return title
	 */
	public String getTitle() {
		return title;
	}

	public int getTotalPage() {
		return totalPage;
	}
	/**
	 * 设置标题
	 * @param title 标题
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * 设置总页数
	 * @param totalPage 总页数
	 */
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	/**
	 * 返回记录列表
	 * @return recordList
	 */
	public List<String> getRecordList() {
		return recordList;
	}

	/**
	 * 设置记录列表
	 * @param recordList 记录列表
	 */
	public void setRecordList(List<String> recordList) {
		// Stores the caller's list reference as is.
		this.recordList = recordList;
	}

	public int getCurPage() {
		return curPage;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public int getDtype() {
		return dtype;
	}

	public void setDtype(int dtype) {
		this.dtype = dtype;
	}
	
}
