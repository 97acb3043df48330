/*
 * Base for all book formats: maps a path to a numeric format code and a per-book storage
 * directory, creates the matching subclass, and leaves opening, paging, rendering and saved state
 * to subclasses. The constructor creates the book's directory when it is missing, and getInfoPath
 * places the saved state file there.
 */
package com.jb.bookmark;

import android.graphics.Bitmap;

import com.jb.bookmark.model.Node2;
import com.jb.bookmark.model.SearchOptions;
import com.jb.util.StoragePaths;

import java.io.File;

public abstract class Book implements PageSource {
	public int bookId;
	public int format;
	public String path;

	/**
	 * Stays -1 unless a subclass records a failure.
	 */
	int errorCode = -1;
	String extra = "";

	/**
	 * Holds one subdirectory per book.
	 */
	protected static final String booksDir = StoragePaths.getBookDir() + "/books";

	public Book(int id, int format, String path) {
		this.bookId = id;
		this.format = format;
		this.path = path;

		if (path != null) {
			File f = new File(getBookDir(id, path));
			if ((!f.exists() || !f.isDirectory())) {
				if (!f.mkdirs()) {

				}
			}
		}
	}

	/**
	 * createBook builds books only for codes 1 to 3.
	 */
	public static boolean isSupportedFormat(int type) {
		return type == 1 || type == 2 || type == 3 || type == 4;
	}

	public boolean isAtStart(Node2 p) {
		return false;
	}

	public boolean isAtEnd(Node2 n2) {
		return false;
	}

	/**
	 * Both pages must carry this book's id in start. p2 follows p1 either as the next page of the
	 * same chapter (end 2, length 4, then end 2, length 5) or as the first page, length 0, of the
	 * next chapter when p1 is the last page of its chapter.
	 */
	public boolean isAdjacent(Node2 p1, Node2 p2) {
		if (p1 == null || p2 == null || p1.getStart() != bookId || p2.getStart() != bookId) {
			return false;
		}
		if (p1.getEnd() != p2.getEnd() || p1.getLength() + 1 != p2.getLength()) {
			if (p2.getLength() != 0 || p1.getEnd() + 1 != p2.getEnd() || !isLastPage(p1)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Drops the last extension and appends the id: id 7 and "/sdcard/novel.txt" give booksDir +
	 * "/novel_7/".
	 */
	public static String getBookDir(int id, String path) {
		if (path == null) {
			return null;
		} else {
			String fileName = new File(path).getName();
			int idx = fileName.lastIndexOf('.');
			return booksDir + File.separator + (idx >= 0 ? fileName.substring(0, idx) : fileName) + "_" + id + File.separator;
		}
	}

	protected String getInfoPath() {
		return getBookDir(bookId, path) + "bookinfo";
	}

	/**
	 * Returns null for a null path, for a path that is not an existing file, or for a type with no
	 * subclass here.
	 */
	public static Book createBook(int id, int type, String path) {
		Book book = null;

		if (path != null) {
			File file = new File(path);
			if (file.exists() && file.isFile()) {
				switch (type) {
				case 1:
					book = new EpubBook(id, path);
					break;
				case 2:
					book = new TxtBook(id, path);
					break;
				case 3:
					book = new UmdDocument(id, path);
					break;
				}
			}
		}
		return book;
	}

	public boolean matches(int id, int type, String path) {
		return bookId == id && format == type && this.path.compareTo(path) == 0;
	}

	public static boolean isValidId(int id) {
		return id > 0;
	}

	/**
	 * Uses the text from the last dot, case-insensitively: "A.EPUB" gives 1, while no dot or an
	 * unknown extension gives -1.
	 */
	public static int getFormatFromPath(String path) {
		int type = -1;
		if (path != null) {
			int idx = path.lastIndexOf('.');
			if (idx >= 0) {
				String ext = path.substring(idx);
				if (ext != null && ext.length() > 0) {
					switch (ext.toLowerCase()) {
					case ".txt":
						type = 2;
						break;
					case ".epub":
						type = 1;
						break;
					case ".umd":
						type = 3;
						break;
					case ".pdf":
						type = 4;
						break;
					}
				}
			}
		}
		return type;
	}

	public int getChapterIndex(int nodeType, int offset) {
		return -1;
	}
	
	@Override
	public void onPageUpdated(Node2 page, boolean isNext, boolean showTip, boolean isPreload) {}

	public abstract void open();

	public abstract void close();

	public abstract boolean init();

	public abstract void saveState();

	public abstract boolean restoreState();

	public abstract Node2 getNextPage(Node2 page);

	public abstract Node2 getPreviousPage(Node2 page);

	public abstract Node2 getPageAt(int type, int pos);

	public abstract Node2 getPageAtChapter(int type, int index);

	public abstract Node2 getPageAtProgress(float progress);

	public abstract Bitmap renderPage(Object imagePath, int width, int height,
			int pageIndex, int itemIndex);

	@Override
	public abstract String getTitleAt(int offset, int no);

	public abstract Bitmap getCover();

	public abstract float getProgress(int type, int pos);

	public abstract boolean isLastPage(Node2 page);

	public abstract SearchOptions getCatalog();
}
