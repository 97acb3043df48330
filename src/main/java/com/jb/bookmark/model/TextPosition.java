/*
 * Records a place in a book as an offset, chapter id, character index, segment id and progress,
 * with optional text and timestamp. Instances are built from a chapter and character pair or from
 * the full field set.
 */
package com.jb.bookmark.model;

import java.util.Date;

public class TextPosition {
	public int index;
	public long offset;
	public String text;
	public Date timestamp;
	public int chapterId;
	public int charIndex; //整章的偏移
	public float progress;
	public int segmentId; //显示段Id

	/**
	 * Returns copy() instead of calling Object.clone, so no Cloneable check is made.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
	/**
	 * Chains to the seven-argument constructor with offset 0, no text or timestamp, progress 0 and
	 * segment id -1. Index keeps its default of 0.
	 */
	public TextPosition(int chapterId,int charIndex)
	{
		this(0, null, null, chapterId, charIndex, 0, -1);
	}
    public TextPosition(long offset_, int index_, String text_, Date createDate_, int chapterId_,
    		int charIndex_, float progress_, int segmentId_) {
        this.index = index_;
        this.offset = offset_;
        this.text = text_;
        this.timestamp = createDate_;
        this.chapterId = chapterId_;
        this.charIndex = charIndex_;
        this.progress = progress_;
        this.segmentId = segmentId_;
        
    }
    public TextPosition(long offset_, String text_, Date createDate_, int chapterId_,
    		int charIndex_, float progress_, int segmentId_) {
    	this.offset = offset_;
    	this.text = text_;
    	this.timestamp = createDate_;
    	this.chapterId = chapterId_;
    	this.charIndex = charIndex_;
    	this.progress = progress_;
    	this.segmentId = segmentId_;
    }
	/**
	 * The timestamp Date object is shared with the source rather than duplicated, and index keeps
	 * the 0 set by the two-argument constructor.
	 */
	public TextPosition copy()
	{
		TextPosition u = new TextPosition(0, 0);
		u.offset = this.offset;
		u.text = this.text;
		u.timestamp = this.timestamp;
		u.chapterId = this.chapterId;
		u.charIndex = this.charIndex;
		u.progress = this.progress;
		u.segmentId = this.segmentId;
		return u;
	}
	/**
	 * Example: offset 12, chapter 3, segment 1, char 40, progress 0.5 and null text give "12
	 * rd_chapterId=3 rd_segmentId=1 rd_charIndex=40 rd_progress=0.5 rd_text=null".
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(offset);
		sb.append(" rd_chapterId=");
		sb.append(chapterId);
		sb.append(" rd_segmentId=");
		sb.append(segmentId);
		
		sb.append(" rd_charIndex=");
		sb.append(charIndex);
		sb.append(" rd_progress=");
		sb.append(progress);
		sb.append(" rd_text=");
		sb.append(text);
		
		
		return sb.toString();
	}
}
