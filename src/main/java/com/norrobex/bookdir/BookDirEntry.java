/*
 * Plain mutable record of one directory entry: title, order and chapter id, with a selection flag
 * that starts false and a read position that starts at -1.
 */
package com.norrobex.bookdir;

public class BookDirEntry {
	public String title;
	public int order;
	public boolean selected = false;
	public int readPosition = -1;
	public int chapterId;

}
