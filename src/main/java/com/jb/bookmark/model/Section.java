/*
 * Serializable range from startPos to endPos with its list of Node2 items; both selection fields
 * start at -1.
 */
package com.jb.bookmark.model;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class Section implements Serializable{
	public int startPos;
	public int endPos;
	public List<Node2> items = new LinkedList<Node2>();
	public int selectedIndex = -1;
	public int selectedItem = -1;
}
