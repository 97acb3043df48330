/*
 * Parses one page of book comments from JSON bytes into two lists, hot comments and regular
 * comments, with each element becoming a CommentInfoNew. The constructor reads the scalar fields
 * first, then fills the hot list, then the regular list. Both are appended to the lists that the
 * field initializers create. getCurrentSize counts the entries across both lists.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.data.CommentInfoNew;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCCommentListNew implements IControl {
	private String href;
	private int bookId;
	private int total;
	private int currentPage;
	private long lcommentkey;
	private int commentsType;
	/**
	 * Created before the constructor body runs, so the parsing methods can append without a null
	 * check.
	 */
	private List<CommentInfoNew> hotcommentList=new ArrayList<CommentInfoNew>();
	private List<CommentInfoNew> commentList=new ArrayList<CommentInfoNew>();
	
	/**
	 * Any JSONException, including one from a single comment, is rethrown with a fixed message.
	 */
	public DCCommentListNew(byte[] pcb) throws JSONException {
		String jasonStr=new String(pcb);
		try{
			JSONObject jo=new JSONObject(jasonStr);
			if(jo!=null){
				href=DCBase.getString("href", jo);
				bookId=DCBase.getInt("bookid", jo);
				total=DCBase.getInt("total", jo);
				currentPage=DCBase.getInt("currentpage", jo);
				lcommentkey=DCBase.getLong("lcommentkey", jo);
				commentsType=DCBase.getInt("commentnewlist", jo);
				setHotCommentList(jo);
				setCommentList(jo);
			}	
		}catch (JSONException e) {
			throw new JSONException("!!!!!DCCommentList解释JSON数据异常!!!!!");
		}
	}
	
	private void setHotCommentList(JSONObject jo) throws JSONException{
		// A missing or JSON null "hotcommentlist" leaves the hot list empty rather than null.
		if(!jo.isNull("hotcommentlist")){
			JSONArray ja=jo.getJSONArray("hotcommentlist");
			int hN=ja.length();
			for(int i=0;i<hN;i++){
				JSONObject joItem=ja.getJSONObject(i);
				CommentInfoNew mci=new CommentInfoNew(joItem);
				hotcommentList.add(mci);
			}			
		}
	}
	
	/**
	 * Public and appending: calling it again with the same object adds every comment a second
	 * time, so 10 items become 20.
	 */
	public void setCommentList(JSONObject jo) throws JSONException{
		if(!jo.isNull("commentlist")){
			JSONArray ja=jo.getJSONArray("commentlist");
			int itemCount=ja.length();
			for(int i=0;i<itemCount;i++){
				JSONObject joItem=ja.getJSONObject(i);
				CommentInfoNew mci=new CommentInfoNew(joItem);
				commentList.add(mci);
			}				
		}
	}
	
	/**
	 * The null checks cover lists set to null through the setters; for example, 3 hot and 10
	 * regular comments give 13.
	 */
	public int getCurrentSize() {
		int n=0;
		if(hotcommentList!=null)
			n+=hotcommentList.size();
		if(commentList!=null)
			n+=commentList.size();
		return n;
	}

	@Override
	public int getType() {
		return 20038;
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

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public long getLcommentkey() {
		return lcommentkey;
	}

	public void setLcommentkey(long lcommentkey) {
		this.lcommentkey = lcommentkey;
	}

	public int getCommentsType() {
		return commentsType;
	}

	public void setCommentsType(int commentsType) {
		this.commentsType = commentsType;
	}

	public List<CommentInfoNew> getHotcommentList() {
		return hotcommentList;
	}

	public void setHotcommentList(List<CommentInfoNew> hotcommentList) {
		this.hotcommentList = hotcommentList;
	}

	public List<CommentInfoNew> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<CommentInfoNew> commentList) {
		this.commentList = commentList;
	}
	
}
