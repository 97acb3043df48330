/*
 * Holds one piece of book text and its book metadata, filled from JSON given either as a parsed
 * JSONObject or as raw bytes. The two parsing constructors share most keys, but only the
 * JSONObject one also reads allTotalChapter, freeChapter and isDownContent; with the byte form
 * these stay 0. Setters let callers patch fields after parsing, and setContent(JSONObject) offers
 * a cleaned read of the content text.
 */
package com.norrobex.protocol.control.dataControl;

import android.text.TextUtils;

import com.norrobex.protocol.control.IControl;

import jb.activity.mbook.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DCBookContent implements IControl {
	private int isDownContent;
	private String href;
	private int bookId;
    private String bookName;
    private String author;
    private int pid;
    private String pName;
    private int newest;
    private String content;
    /**
     * Stored as an int flag; isHtml() reports true only for the value 1, so 0 or 2 both read as
     * not HTML.
     */
    private int isHtml=0;
    
    /**
     * Neither constructor reads this from JSON; only setIsvip_free changes it.
     */
    private int isvip_free=0;
    private int allTotalChapter;
    private int freeChapter;

	public DCBookContent(){
		
	}
	/**
	 * A null object leaves every field at its default; a failing key is rethrown as a
	 * JSONException with a fixed message, dropping the original detail.
	 */
	public DCBookContent(JSONObject jo) throws JSONException {
		if(jo!=null){
			try{
			     href=DCBase.getString("href", jo);
			     bookId=DCBase.getInt("bookid", jo);
			     bookName=DCBase.getString("bookname", jo);
			     author=DCBase.getString("author", jo);
			     pid=DCBase.getInt("pid", jo);
			     pName=DCBase.getString("pname", jo);
			     newest=DCBase.getInt("newest", jo);
			     content=DCBase.getString("content", jo);
			     isHtml=DCBase.getInt("ishtml", jo);
			     allTotalChapter=DCBase.getInt("allTotalChapter", jo);
			     freeChapter=DCBase.getInt("freeChapter", jo);
			     isDownContent=DCBase.getInt("isDownContent", jo);
			}catch (JSONException e) {
				throw new JSONException("!!!!!DCBookContent解释JSON数据异常!!!!!");
			}
		}
	}
	
	/**
	 * Decodes the bytes with the platform default charset and logs the full text before parsing,
	 * so the content body also goes to the log.
	 */
	public DCBookContent(byte[] pcb) throws JSONException {
		String jasonStr=new String(pcb);
		LogUtil.log("DCBookContent:json : "+jasonStr);
		try{
			JSONObject jo=new JSONObject(jasonStr);
			if(jo!=null){
				href=DCBase.getString("href", jo);
				bookId=DCBase.getInt("bookid", jo);
				bookName=DCBase.getString("bookname", jo);
				author=DCBase.getString("author", jo);
				pid=DCBase.getInt("pid", jo);
				pName=DCBase.getString("pname", jo);
				newest=DCBase.getInt("newest", jo);
				content=DCBase.getString("content", jo);
				isHtml=DCBase.getInt("ishtml", jo);
			}
			return;
		}catch (JSONException e) {
			throw new JSONException("!!!!!DCBookContent解释JSON数据异常!!!!!");
		}
	}
	
	public void setContent(JSONObject jo) throws JSONException{
        // Unlike the constructors, this reads "content" with every DEL character (code 127) turned
        // into a space; a missing or JSON null key leaves the current content unchanged.
        if(!jo.isNull("content")){
        	setContent(jo.getString("content").replace((char)127,' '));
        }
	}
	public int getIsvip_free() {
		return isvip_free;
	}
	public void setIsvip_free(String isvip_free) {
		// Null or empty text resets the flag to 0. Text such as "3" stores 3, while non-numeric
		// text like "x" prints the stack trace and keeps the previous value.
		if(TextUtils.isEmpty(isvip_free)){
			this.isvip_free = 0;
		}else{
			try{
				this.isvip_free = Integer.valueOf(isvip_free);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Public and starting at -1; nothing in this class reads or changes it.
	 */
	public int firstPageStartWordIndex=-1;

	@Override
	public int getType() {
		
		return 20007;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getpName() {
		return pName;
	}

	public void setpName(String pName) {
		this.pName = pName;
	}

	public int getNewest() {
		return newest;
	}

	public void setNewest(int newest) {
		this.newest = newest;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isHtml() {
		return (isHtml==1);
	}
	public int getAllTotalChapter() {
		return allTotalChapter;
	}
	public void setAllTotalChapter(int allTotalChapter) {
		this.allTotalChapter = allTotalChapter;
	}
	
	public int getFreeChapter() {
		return freeChapter;
	}
	
	public void setFreeChapter(int freeChapter) {
		this.freeChapter = freeChapter;
	}
	
	public int getIsDownContent() {
		return isDownContent;
	}
	
	public void setIsDownContent(int isDownContent) {
		this.isDownContent = isDownContent;
	}
}
