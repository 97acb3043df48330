/*
 * Serializable holder for a book's title, author, notes, position and an EpubBook chapter list.
 */
package com.jb.bookmark;

import com.jb.cache.multimap.MultiMap;

import java.io.Serializable;

public class BookRecord implements Serializable {

	String title;
	String author;
	MultiMap<String, String> notes = new MultiMap<String, String>();
	int position;
	EpubBook.ChapterList stats = new EpubBook.ChapterList();
}
