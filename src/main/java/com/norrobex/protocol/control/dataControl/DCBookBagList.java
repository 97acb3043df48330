/*
 * Parses a JSON reply held in a byte array into a paged list of book-bag entries plus paging
 * counters. The constructor decodes the bytes with the platform default charset and logs the text.
 * It reads funid and the counters through the DCBase helpers and hands the "datalist" array to
 * setBookBagList(JSONObject), which builds one BookBagInfo per element.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.data.BookBagInfo;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCBookBagList implements IControl {
    private List<BookBagInfo> bookBagList;
	private int funid;
	private int total;
	private int totalpage;
	private int currentpage;
	/**
	 * Any JSONException, whether from the parser or from a single list item, is rethrown as a new
	 * JSONException with a fixed message, so the original detail is not kept.
	 */
	public DCBookBagList(byte[] pcb) throws JSONException {
		String jasonStr=new String(pcb);
		LogUtil.log(jasonStr);
		try{
			JSONObject jo=new JSONObject(jasonStr);
			if(jo!=null){
				funid=DCBase.getInt("funid", jo);
				setBookBagList(jo);
				total=DCBase.getInt("total", jo);
				totalpage=DCBase.getInt("totalpage", jo);
				currentpage=DCBase.getInt("currentpage", jo);
			}
			return;
		}catch (JSONException e) {
			throw new JSONException("!!!!!DCBookBagList解释JSON数据异常!!!!!");
		}
	}
	
	public void setBookBagList(JSONObject jo) throws JSONException{
		// When "datalist" is absent or JSON null, the list field is left untouched, so
		// getBookBagList returns null after construction.
		if(!jo.isNull("datalist")){
			JSONArray jsonArray=(JSONArray)jo.getJSONArray("datalist");
			List<BookBagInfo> bbList=new ArrayList<BookBagInfo>();
			
			final int N=jsonArray.length();
			for(int i=0;i<N;i++){
				JSONObject jsonItem=(JSONObject)jsonArray.getJSONObject(i);
				
				BookBagInfo info=new BookBagInfo(jsonItem);
				 bbList.add(info);
			}
			setBookBagList(bbList);
		}
	}
	
	@Override
	public int getType() {
		
		return 20017;
	}

	public List<BookBagInfo> getBookBagList() {
		return bookBagList;
	}

	public void setBookBagList(List<BookBagInfo> bookBagList) {
		this.bookBagList = bookBagList;
	}

	public int getFunid() {
		return funid;
	}

	public void setFunid(int funid) {
		this.funid = funid;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotalpage() {
		return totalpage;
	}

	public void setTotalpage(int totalpage) {
		this.totalpage = totalpage;
	}

	public int getCurrentpage() {
		return currentpage;
	}

	public void setCurrentpage(int currentpage) {
		this.currentpage = currentpage;
	}

}
