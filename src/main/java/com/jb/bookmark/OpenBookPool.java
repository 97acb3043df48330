/*
 * Lazily created pool that reuses an open book with the same id, format and path before it creates
 * a new one.
 */
package com.jb.bookmark;

import java.util.ArrayList;
import java.util.List;

public class OpenBookPool {

	private static OpenBookPool instance = null;
	private List<Book> openBooks;

	public static OpenBookPool getInstance() {
		if (instance == null) {
			instance = new OpenBookPool();
		}
		return instance;
	}

	private OpenBookPool() {
		openBooks = new ArrayList<Book>(3);
	}

	/**
	 * A type of 0 or less is replaced by the format from the path's extension. A new book first
	 * restores its saved state; if that fails, a successful init is saved, and otherwise null is
	 * returned.
	 */
	public Book getBook(int id, int type, String path) {
		int realType = type;
		if (!Book.isValidId(realType)) {
			realType = Book.getFormatFromPath(path);
		}

		for (int i = 0; i < openBooks.size(); i++) {
			Book book = openBooks.get(i);
			if (book.matches(id, realType, path)) {
				return book;
			}
		}

		Book book = Book.createBook(id, realType, path);
		if (book == null) {
			return null;
		}
		
		if (book.restoreState()) {
			addBook(book);
		} else if (book.init()) {
			addBook(book);
			book.saveState();
		} else {
			book = null;
		}

		return book;
	}

	// keeps at most three books open, closing the oldest first
	private void addBook(Book book) {
		while (openBooks.size() >= 3) {
			Book b = openBooks.get(0);
			b.close();
			openBooks.remove(0);
		}
		openBooks.add(book);
	}

}
