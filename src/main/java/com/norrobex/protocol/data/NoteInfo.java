/*
 * Holds one reading note: its book, its position inside a chapter, the quoted content, a remark, a
 * color and a date. Positions are stored relative to charIndexInChapter, and beginIndexInChapter
 * and endIndexInChapter add that offset back. getWhereStr turns the book id and position into an
 * SQL condition fragment that matches on those fields.
 */
package com.norrobex.protocol.data;

import java.util.Date;

/**
 * 笔记信息
 */
public class NoteInfo implements DataInfo{
	private int noteId;          //笔记号
	private String bookId;       //书号
	private int pId;             //自然段id
	private int segId;           //章节id
	private int beginIndex;      //自然段开始下标
	private int endIndex;        //自然段结束下标
	private int charIndexInChapter;//字符下标(总章节中字符的下标)
	private float percent;       //百分比
	private String content = "";     //笔记内容
	private String remark = "";	//笔记批注
	private int colorType;        //颜色类型
	private int bookType;		//笔记类型，0:txt,1:ebk,2:ggo,3:pdf,
	private Date noteDate;       //笔记日期
	
	public NoteInfo(String bookId){
		this.bookId = bookId;
	}
	
	public NoteInfo(){
	}
    
	/**
	 * Sets the position and content in one call; noteId, bookId, remark, colorType and noteDate
	 * are left as they are.
	 */
	public void setData(int pId,int segId,int beginIndex,int endIndex,int cinChap,float percent,String content,int booktype){
		this.pId = pId;
		this.segId = segId;
		this.beginIndex = beginIndex;
		this.endIndex = endIndex;
		this.percent = percent;
		this.charIndexInChapter = cinChap;
		this.content = content;
		bookType = booktype;
	}
	
	@Override
	public String toString(){
		// Omits remark, bookType and noteDate.
		return "NoteInfo[noteId="+noteId+", bookId="+bookId+
		", pId="+pId+", segId="+segId+", beginIndex="+beginIndex+", endIndex="+endIndex+
		", percent="+percent+", charIndexInChapter="+charIndexInChapter+
		", colorType="+colorType+", content="+content+"]";
	} 
	
	public int getNoteId() {
		return noteId;
	}
	public void setNoteId(int noteId) {
		this.noteId = noteId;
	}
	public String getBookId() {
		return bookId;
	}
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	public int getpId() {
		return pId;
	}
	public void setpId(int pId) {
		this.pId = pId;
	}
	public int getSegId() {
		return segId;
	}
	public void setSegId(int segId) {
		this.segId = segId;
	}
	public int getBeginIndex() {
		return beginIndex;
	}
	public void setBeginIndex(int beginIndex) {
		this.beginIndex = beginIndex;
	}
	public int getEndIndex() {
		return endIndex;
	}
	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getColorType() {
		return colorType;
	}
	public void setColorType(int colorType) {
		this.colorType = colorType;
	}
	public Date getNoteDate() {
		return noteDate;
	}
	public void setNoteDate(Date noteDate) {
		this.noteDate = noteDate;
	}
	
	public String getRemark(){
		return this.remark;
	}
	
	public void setRemark(String s){
		this.remark = s;
	}
	
	/**
	 * False for both a null and an empty remark.
	 */
	public boolean hasRemark(){
		return remark != null && remark.length() > 0 ;
	}

	public int getCharIndexInChapter() {
		return charIndexInChapter;
	}

	public void setCharIndexInChapter(int charIndexInChapter) {
		this.charIndexInChapter = charIndexInChapter;
	}

	public float getPercent() {
		return percent;
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}
	
	/**
	 * Matches on paragraph and segment ids only. The begin and end indexes are not compared, so
	 * two notes in the same paragraph both match.
	 */
	public boolean isEixstIn(int pId,int segId){
		return (this.pId == pId && this.segId == segId);
	}
	
	/**
	 * Starts with AND, so it can only follow an existing WHERE condition. Quotes in bookId are
	 * doubled as in SQL string literals, for example a'b becomes 'a''b', and a null bookId becomes
	 * the text null through String.valueOf. The numeric fields are inserted unquoted.
	 */
	public String getWhereStr(){
		// 书号中的单引号需转义
		return "AND bookId = '"+String.valueOf(bookId).replace("'", "''")+"' AND pId = "+pId+" AND segId = "+segId+"" +
				" AND beginIndex="+beginIndex+" AND endIndex="+endIndex;
	}

	
	/**
	 * 真实的开始下标
	 * @return
	 */
	public int beginIndexInChapter(){
		// Example: beginIndex 3 with charIndexInChapter 100 gives 103.
		return beginIndex + charIndexInChapter;
	}
	
	
	/**
	 * 真实的结束下标
	 * @return
	 */
	public int endIndexInChapter(){
		return endIndex + charIndexInChapter; 
	}
	/**int 0:txt,1:ebk,2:ggo,3:pdf*/
	public int getBookType() {
		return bookType;
	}
	/**int 0:txt,1:ebk,2:ggo,3:pdf*/
	public void setBookType(int bookType) {
		this.bookType = bookType;
	}
	
	
	
}
