/*
 * Serializable snapshot of a text book's identity, encoding, chapters, character count and scan
 * progress, stored in its info file.
 */
package com.jb.bookmark;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class GTxtKeyInfo implements Serializable {

	public int bookId;
	public int format;
	public String path;
	String encoding;
	List<TxtBook.ChapterEntry> chapters = new LinkedList<TxtBook.ChapterEntry>();
	int totalLength = 0;
	boolean finished = false;
	int readOffset = 0;
}
