/*
 * Parses a paged book listing, with a title, VIP flags and a whole-list discount, from JSON given
 * as a parsed object or as raw bytes. Both constructors read the same keys in the same order, then
 * hand the "blist" array to setBookList(JSONObject), which turns each element into a BookInfo. As
 * an IControlWithPic it also exposes each book's cover image by its position in that same list.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControlWithPic;
import com.norrobex.protocol.control.baseControl.BCImage;
import com.norrobex.protocol.data.BookInfo;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCBookList implements IControlWithPic{
	private String href;
	private int funId;
	private String title;
	private int total;
	private int totalPage;
	private int currentPage;
	private List<BookInfo> bookList;
	private int isVipUser;
	private int isVipBook;
	private float vipAllBookDiscount;
	
	/**
	 * A null object leaves all fields at their defaults and the list null. Any JSONException,
	 * including one thrown by a single BookInfo, is rethrown with a fixed message.
	 */
	public DCBookList(JSONObject jo) throws JSONException {
		if(jo!=null){
			try{
				     href=DCBase.getString("href", jo);
				     funId=DCBase.getInt("funid", jo);
				     title=DCBase.getString("title", jo);
				     total=DCBase.getInt("total", jo);
				     totalPage=DCBase.getInt("totalpage", jo);
				     currentPage=DCBase.getInt("currentpage", jo);
				     isVipUser=DCBase.getInt("isVipUser", jo);
				     isVipBook=DCBase.getInt("isVipBook", jo);
				     vipAllBookDiscount=DCBase.getFloat("vipAllBookDiscount", jo);
				     setBookList(jo);
			}catch (JSONException e) {
				throw new JSONException("!!!!!DCBookList解释JSON数据异常!!!!!");
			}
		}
	}
	
	
	/**
	 * Reads the same keys as the JSONObject constructor, after decoding the bytes with the
	 * platform default charset and logging the raw text.
	 */
	public DCBookList(byte[] pcb) throws JSONException {
		String jasonStr=new String(pcb);
		LogUtil.log(jasonStr);
		try{
			JSONObject jo=new JSONObject(jasonStr);
			if(jo!=null){
				href=DCBase.getString("href", jo);
				funId=DCBase.getInt("funid", jo);
				title=DCBase.getString("title", jo);
				total=DCBase.getInt("total", jo);
				totalPage=DCBase.getInt("totalpage", jo);
				currentPage=DCBase.getInt("currentpage", jo);
				isVipUser=DCBase.getInt("isVipUser", jo);
				isVipBook=DCBase.getInt("isVipBook", jo);
				vipAllBookDiscount=DCBase.getFloat("vipAllBookDiscount", jo);
				setBookList(jo);
			}
			return;
		}catch (JSONException e) {
			throw new JSONException("!!!!!DCBookList解释JSON数据异常!!!!!");
		}
	}
	
	@Override
	public int getType() {
		return 20002;
	}
	
	public void setBookList(JSONObject jo) throws JSONException{
		// A missing or JSON null "blist" skips the list entirely, so bookList stays null rather
		// than becoming empty.
		if(!jo.isNull("blist")){
			JSONArray ja=jo.getJSONArray("blist");
			List<BookInfo> books=new ArrayList<BookInfo>();
			final int N=ja.length();
			for(int i=0;i<N;i++){
				JSONObject joBook=ja.getJSONObject(i);
				BookInfo bi=new BookInfo(joBook);
				books.add(bi);
			}
			// Replaces the whole list with the newly built one; books from an earlier call are not
			// merged in.
			setBookList(books);
		}
	}
	
	public void showInfo(){
		
		List<BookInfo> books=getBookList();
		int N=books.size();
		for(int i=0;i<N;i++){
			BookInfo bi=books.get(i);
			bi.getBookId();

		}
	}
	
	public float getVipAllBookDiscount() {
		return vipAllBookDiscount;
	}


	public void setVipAllBookDiscount(float vipAllBookDiscount) {
		this.vipAllBookDiscount = vipAllBookDiscount;
	}


	public int getIsVipUser() {
		return isVipUser;
	}

	public void setIsVipUser(int isVipUser) {
		this.isVipUser = isVipUser;
	}


	public int getIsVipBook() {
		return isVipBook;
	}


	public void setIsVipBook(int isVipBook) {
		this.isVipBook = isVipBook;
	}


	public String getHref() {
		return href;
	}
	public void setHref(String href) {
		this.href = href;
	}
	public int getFunId() {
		return funId;
	}
	public void setFunId(int funId) {
		this.funId = funId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public int getTotalPage() {
		return totalPage;
	}
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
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
	public void setBookList(List<BookInfo> bookList) {
		this.bookList = bookList;
	}

	@Override
	public int getImageCount() {
		// Reports 0 when no list was parsed, for example a reply without "blist", so callers
		// looping below this count never touch a null list.
		return bookList!=null?bookList.size():0;
	}

	@Override
	public BCImage getImage(int index) {
			// Expects 0 <= index < getImageCount(); the cover comes straight from the BookInfo at
			// that position.
			BookInfo info=bookList.get(index);
			return info.getCover();
		
	}

}
