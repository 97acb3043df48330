/*
 * Parses one response that carries both a page of books ("blist") and a recommendation block.
 * Paging counts and the BookInfo list are read directly. The same JSON text is then handed to
 * DCRecList, so the block's own fields and its "reclist" are available through getDcRec. Book
 * covers back the IControlWithPic image methods.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControlWithPic;
import com.norrobex.protocol.control.baseControl.BCImage;
import com.norrobex.protocol.data.BookInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二级列表及图书列表
 *
 */
public class DCRecListAndBookList implements IControlWithPic {
	//成员变量    
	private int total;	//总数
	private DCRecList dcRecList;///列表内容类
	private int totalPage;///总页数
	private int currentPage;///当前页数
	private List<BookInfo> bookList;///书籍列表
	/**
	 * 解释JSON数据
	 * @param jsbyte JSON数据
	 * @throws JSONException
	 */
	public DCRecListAndBookList(byte[] jsbyte)throws JSONException{
		String jstring=new String(jsbyte);
		try{
			JSONObject json=new JSONObject(jstring);
			if(json!=null){
				this.total=DCBase.getInt("total", json);
				this.totalPage=DCBase.getInt("totalpage", json);
				this.currentPage=DCBase.getInt("currentpage", json);
				
				setBookList(json);
				// Parses the whole document a second time as a DCRecList. A failure there surfaces
				// through the catch below like any other JSON error.
				dcRecList=new DCRecList(jstring.getBytes());
				
			}
		}catch(JSONException e){
			throw new JSONException("!!!!!DCRecListAndBookList解释JSON数据异常!!!!!");
		}
	}
	
	public void setRecList(JSONObject json) throws JSONException {
	}

	/**
	 * 将json数据转换成对应的list集合
	 * @param json
	 * @throws JSONException
	 */
	public void setBookList(JSONObject json) throws JSONException {
		// An absent or JSON-null "blist" leaves bookList null. getBookListSize and getImageCount
		// then report 0.
		if(!json.isNull("blist")){
			JSONArray json_blist=json.getJSONArray("blist");
			List<BookInfo> list_bookInfo=new ArrayList<BookInfo>();
			int size=json_blist.length();
			for(int i=0;i<size;i++){
				JSONObject js=json_blist.getJSONObject(i);
				BookInfo info=new BookInfo(js);
				list_bookInfo.add(info);
			}
			// Delegates to the list overload, which stores the new list's reference.
			setBookList(list_bookInfo);
		}
	}
	@Override
	public int getType() {
		return 20037;
	}
	/**
	 * 获得当前page的总数
	 */
	public int getTotal() {
		return total;
	}
	/**
	 * 设置当前page的总数
	 * @param total
	 */
	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalpage) {
		this.totalPage = totalpage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public List<BookInfo> getBookList() {
		return bookList;
	}
	 /**
     * 获取bookList的长度
     * @return bookList.size()||0
     */
    public int getBookListSize(){
    	return bookList==null?0:bookList.size();
    }

	public void setBookList(List<BookInfo> bookList) {
		this.bookList = bookList;
	}

	@Override
	public int getImageCount() {
		return bookList!=null?bookList.size():0;
	}

	@Override
	public BCImage getImage(int index) {
		// Not null-checked: bookList must be set and index must be below getImageCount().
		return bookList.get(index).getCover();
	}
	
	/**
	 * 提供一个补充 将对应的部分列表内容传输过来
	 */
	public DCRecList getDcRec(){
		return this.dcRecList;
	}

}
