/*
 * Keeps a comma-joined list of book IDs in one static string, loaded from LocalSettings when the
 * singleton is first built and written back after each add or remove. Lookups wrap IDs in
 * separators, so "12" never matches inside "112".
 */
package com.norrobex.bookshelf;

import com.norrobex.prefs.LocalSettings;

public class BookNewChapterStore {
	private static String NEW_CHAPTER_KEY = " bookshelf_newchapter_bookids";
	private static String bookIds = "";
	private static BookNewChapterStore instance = null;

	private final String separator = ",";

	public static BookNewChapterStore getInstance() {
		if (instance == null) {
			instance = new BookNewChapterStore();
		}
		return instance;
	}

	private BookNewChapterStore() {
		loadBookIds();
	}

	private void saveBookIds() {
		LocalSettings.getInstance().putString(NEW_CHAPTER_KEY, bookIds);
	}

	private void loadBookIds() {
		bookIds = LocalSettings.getInstance().getString(NEW_CHAPTER_KEY,
				bookIds);
	}

	public void addBookId(String bookId) {
		if (bookId != null && !bookId.equals("") && !hasBookId(bookId)) {
			bookIds += separator+bookId;
			saveBookIds();
		}
	}

	public void removeBookId(String bookId) {
		if (bookId != null && !bookId.equals("") && hasBookId(bookId)) {
			String bid = separator+bookId;// 拼接ID的时候就是这么拼的
			// With bookIds ",12,34" and bookId "12", the padded string ",12,34," has ",12,"
			// replaced by ",", giving ",34,". The next line then trims the trailing comma to leave
			// ",34".
			bookIds = (bookIds + separator).replace(bid + separator, separator);
			bookIds = bookIds.substring(0, bookIds.length() - 1);
			saveBookIds();
		}
	}

	public boolean containsBookId(String bookId) {
		if (bookId != null && !bookId.equals("")) {
			return hasBookId(bookId);
		}
		return false;
	}

	private boolean hasBookId(String bookId) {
		return (bookIds + separator).contains(separator + bookId + separator);
	}
}
