/*
 * Plain node record with start, end and length (all -1 until set), a numeric type, name, level,
 * order, a selection flag and an untyped data payload.
 */
package com.jb.bookmark.model;

import java.util.ArrayList;
import java.util.List;

public class Node2 {

	public boolean selected = false;
	private int start = -1;
	private int end = -1;
	private int length = -1;
	
	public String name = null;
 	public int type;
 	public int level = -1;
 	public int order = -1;

 	private List<TextPosition> children = new ArrayList<TextPosition>();
 	public Object data;
 	
	public Node2() {

	}
	public Node2(int start1, int end1, int length1,int type1, Object data1) {
		this.setStart(start1);
		this.setEnd(end1);
		this.setLength(length1);
		this.type = type1;
		this.data = data1;
	}
	


	/**
	 * Type 2 or 4 counts as double and type 1 or 3 as single. Any other type, including the
	 * default 0 from the empty constructor, is neither.
	 */
	public boolean isDouble() {
		return 2 == type || 4 == type;
	}
	public boolean isSingle() {
		return 1 == type || 3 == type;
	}
	public int getStart() {
		return start;
	}
	public void setStart(int start) {
		this.start = start;
	}
	public int getEnd() {
		return end;
	}
	public void setEnd(int end) {
		this.end = end;
	}
	public int getLength() {
		return length;
	}
	public void setLength(int length) {
		this.length = length;
	}
}
