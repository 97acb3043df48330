/*
 * Pages a plain-text file by character offset: each page is a chunk of at most 4096 characters cut
 * at line breaks, with its start offset in level and its chapter index in end. init detects the
 * encoding and counts the characters, which every bounds check uses, and seekTo reopens the file
 * for each read. Chapter entries arrive through the scan callbacks, are batched to an optional
 * listener and drive the title and chapter lookups. State round-trips through GTxtKeyInfo, so a
 * restored book skips init.
 */
package com.jb.bookmark;

import android.graphics.Bitmap;

import com.jb.bookmark.model.Node2;
import com.jb.bookmark.model.SearchOptions;
import com.jb.cache.reader.EncodingDetector;
import com.jb.cache.reader.ReadListener;
import com.jb.reader.ReaderControl;
import com.jb.text.layout.TextSpan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TxtBook extends Book implements ReadListener {

	private InputStreamReader reader;
	private String encoding;
	/**
	 * Titles with absolute character offsets, appended in file order by onMatchFound.
	 */
	private List<ChapterEntry> chapters = Collections
			.synchronizedList(new LinkedList<ChapterEntry>());
	/**
	 * Counts decoded characters, not bytes.
	 */
	private int length = 0;
	private boolean finished = false;
	/**
	 * Scan position: just past the latest match, or where a cancelled scan stopped.
	 */
	private int readOffset = 0;

	private int pendingCount = 0;

	private PageLoadListener listener = null;

	/**
	 * Set by close so that later scan matches are ignored.
	 */
	private boolean closed = false;

	public TxtBook(int id, String path) {
		super(id, 2, path);
	}

	@Override
	public void open() {

	}

	public boolean isFinished() {
		return finished;
	}

	public final String getEncoding() {
		return encoding;
	}

	public int getReadOffset() {
		return readOffset;
	}

	@Override
	public boolean init() {
		// The encoding must be set first, because computeLength counts characters as seekTo
		// decodes them.
		encoding = EncodingDetector.detectEncoding(path);
		if (encoding == null) {
			encoding = "GBK";
		}
		length = computeLength();
		return length > 0; // a file with no text fails to open
	}

	@Override
	public void close() {
		closed = true;
		if (reader != null) {
			try {
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A finished scan has already saved its state in onScanFinished.
		if (!finished) {
			saveState();
		}
	}

	@Override
	public Bitmap renderPage(Object imagePath, int width, int height, int pageIndex,
			int itemIndex) {
		return null;
	}

	@Override
	public Bitmap getCover() {
		 return null;
	}

	@Override
	public SearchOptions getCatalog() {
		// The catalog is disabled until the scan finishes; after that it lists every title in
		// order. Clearing pendingCount keeps titles already listed from being batched again.
		SearchOptions catalog = new SearchOptions();
		if (!finished) {
			catalog.enabled = false;
		} else {
			for (int i = 0; i < chapters.size(); i++) {
				ChapterEntry e = chapters.get(i);
				catalog.keywords.add(e.text);
			}
			pendingCount = 0;
		}
		return catalog;
	}

	private String getDefaultTitle() {
		return ReaderControl.getInstance().getBookTitle();
	}

	// reopens the file and skips to the given character position; returns null on failure
	private InputStreamReader seekTo(int pos) {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		InputStreamReader r = null;
		try {
			if (encoding != null && encoding.length() > 0) {
				reader = new InputStreamReader(new FileInputStream(path), encoding);
			} else {
				reader = new InputStreamReader(new FileInputStream(path));
			}

			reader.skip(pos);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			errorCode = 1;
			return r;
		} catch (SecurityException e) {
			e.printStackTrace();
			errorCode = 2;
			return r;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			errorCode = 3;
			return r;
		} catch (IOException e) {
			e.printStackTrace();
			errorCode = 4;
			return r;
		}

		r = reader;
		return r;
	}

	@Override
	public Node2 getPageAt(int start, int end) {
		// For a valid chapter index, end is relative to that chapter: chapter 3 at offset 5000
		// with end 120 opens 5120. Chapter 0 is shifted only when its offset is at least end; in
		// every other case end is an absolute offset.
		if (start >= 0 && start < chapters.size() && (start != 0 || chapters.size() <= 0 || chapters.get(0).offset >= end)) {
			if (start >= 0 && start < chapters.size()) {
				ChapterEntry e = chapters.get(start);
				end += e.offset;
			} else {
				end = 0;
			}
		}

		return getPageAtOffset(end);
	}

	@Override
	public Node2 getPageAtChapter(int start, int index) {
		return getPageAt(start, 0);
	}

	@Override
	public Node2 getPageAtProgress(float progress) {
		// Progress at or past the end opens 10 characters before the end: length 1000 and progress
		// 1.0 give 990.
		int offset = (int) (length * progress);
		if (offset >= length) {
			offset = length - 10;
			if (offset < 0) {
				offset = 0;
			}
		}
		return getPageAtOffset(offset);
	}

	@Override
	public Node2 getNextPage(Node2 page) {
		Node2 next = null;
		int prevLen = 0;
		prevLen = getEntryLength(page);

		int pos = page.level + prevLen;
		if (pos < 0 || pos >= length) {
			return next;
		}

		seekTo(pos);
		final int READ_BUFFER = 4096;
		int readEnd = pos + READ_BUFFER;
		int readStart = pos;
		char[] cbuf = new char[readEnd - readStart];

		int readCount = readChars(reader, cbuf);

		if (readCount > 0) {
			// cut the chunk after its last line break
			int lineStart = 0;
			int lineEnd = readCount;
			// Ends the page just after the last line break beyond the first character, or keeps
			// the whole chunk when there is none.
			for (int i = readCount - 1; i >= 0 && i >= lineStart
					&& i + readStart > pos; i--) {
				if ('\n' == cbuf[i]) {
					lineEnd = i + 1;
					break;
				}
			}

			next = new Node2();
			next.setStart(bookId);
			next.setEnd(page.getEnd());
			// Keeps the source page's chapter index and counts the pages within it through length.
			next.setLength(page.getLength() + 1);
			next.order = 0;
			next.type = 1;
			next.data = String.valueOf(cbuf, lineStart, lineEnd - lineStart);
			next.level = readStart + lineStart;

		}

		return next;
	}

	@Override
	public Node2 getPreviousPage(Node2 page) {
		Node2 previous = null;

		// Reads up to 4096 characters ending where the current page starts; a page at offset 0
		// leaves an empty buffer, so null is returned.
		int readStart = page.level - 4096;
		if (readStart < 0) {
			readStart = 0;
		}

		if (readStart < 0 || readStart >= length) {
			return previous;
		}

		int readEnd = page.level;
		seekTo(readStart);
		char[] cbuf = new char[readEnd - readStart];

		int readCount = readChars(reader, cbuf);

		if (readCount > 0) {
			// start the chunk at its first line break, if there is one
			int lineStart = 0;
			// Scans only indexes below readStart, so a chunk read from the start of the file keeps
			// all its text; otherwise the page starts at the first line break found, and that
			// break stays in the data.
			for (int i = 0; i < readCount && i < readStart; i++) {
				if ('\n' == cbuf[i]) {
					lineStart = i;
					break;
				}
			}

			previous = new Node2();
			previous.setStart(bookId);
			previous.setEnd(page.getEnd());
			previous.setLength(page.getLength() - 1);
			previous.order = 0;
			previous.type = 1;
			previous.data = String.valueOf(cbuf, lineStart, readCount - lineStart);
			previous.level = readStart + lineStart;

		}
		return previous;
	}

	private Node2 getPageAtOffset(int offset) {
		Node2 page = null;

		// An existing file with no characters yields one empty page with chapter -1; offsets
		// outside 0 to length yield null.
		if (length == 0) {
			File file = new File(path);
			if (file.exists() && file.isFile()) {
				page = new Node2();
				page.setStart(bookId);
				page.setEnd(-1);
				page.setLength(0);
				page.order = 0;
				page.type = 1;
				page.data = "";
				page.level = 0;
			}
		} else if (offset >= 0 && offset < length) {
			final int READ_BUFFER = 4096;

			int readStart = offset - READ_BUFFER;
			if (readStart < 0) {
				readStart = 0;
			}

			int readEnd = offset + READ_BUFFER;

			seekTo(readStart);
			char[] cbuf = new char[readEnd - readStart];

			int readCount = readChars(reader, cbuf);

			if (readCount <= 0) {
				return page;
			}

			// trim the chunk to whole lines around the offset
			int lineEnd = readCount;

			int lineStart = 0;
			for (int i = 0; i < readCount && i < offset; i++) {
				if ('\n' == cbuf[i]) {
					lineStart = i;
					break;
				}
			}

			for (int i = readCount - 1; i >= 0 && i >= lineStart
					&& i + readStart > offset; i--) {
				if ('\n' == cbuf[i]) {
					lineEnd = i + 1;
					break;
				}
			}

			page = new Node2();
			page.setStart(bookId);
			page.setEnd(getChapterIndexAt(offset));
			page.setLength(0);
			// order locates offset inside data: offset 10000 reads from 5904, and a first line
			// break at index 30 gives level 5934 and order 4066.
			page.order = offset - readStart - lineStart;
			page.type = 1;
			page.data = String.valueOf(cbuf, lineStart, lineEnd - lineStart);
			page.level = readStart + lineStart;
		}

		return page;
	}

	@Override
	public boolean isAtStart(Node2 p) {
		if (p == null)
			return false;
		return p.level == 0;
	}

	@Override
	public boolean isAtEnd(Node2 n2) {
		if (n2 == null)
			return false;
		return n2.level + getEntryLength(n2) >= length;
	}

	private int getEntryLength(Node2 page) {
		int prevLen = 0;
		int type = page.type;
		// Type 5 data is an Object array whose first element is a span list, and only the first
		// span's raw text counts; other types hold a String.
		if (5 == type) {
			@SuppressWarnings("unchecked")
			List<TextSpan> sl = (List<TextSpan>) ((Object[]) page.data)[0];
			if (sl.size() > 0) {
				prevLen = sl.get(0).getRawText().length();
			}
		} else {
			prevLen = ((String) page.data).length();
		}
		
		return prevLen;
	}

	@Override
	public boolean isLastPage(Node2 n2) {
		return isAtEnd(n2);
	}

	private void copyStateTo(GTxtKeyInfo source) {
		source.bookId = this.bookId;
		source.format = this.format;
		source.path = this.path;
		source.encoding = this.encoding;
		// Shares the chapter list rather than copying it.
		source.chapters = this.chapters;
		source.totalLength = this.length;
		source.finished = this.finished;
		source.readOffset = this.readOffset;
	}

	private void applyState(GTxtKeyInfo info) {
		if (info != null) {
			this.bookId = info.bookId;
			this.format = info.format;
			this.path = info.path;
			this.encoding = info.encoding;
			this.chapters = info.chapters;
			this.length = info.totalLength;
			this.finished = info.finished;
			this.readOffset = info.readOffset;
		}
	}

	@Override
	public void saveState() {
		GTxtKeyInfo info = new GTxtKeyInfo();

		copyStateTo(info);

		SerialFileUtil.writeObject(getInfoPath(), info);
	}

	@Override
	public boolean restoreState() {
		Object model = SerialFileUtil.readObject(getInfoPath());
		boolean restored = false;
		// Only an object whose class name ends in .GTxtKeyInfo is applied; anything else, or a
		// missing file, returns false so the caller runs init.
		if (model != null && model.getClass().getName().endsWith(".GTxtKeyInfo")) {
			applyState((GTxtKeyInfo) model);
			restored = true;
		}

		return restored;
	}

	private static int readChars(Reader reader, char[] cbuf) {
		// Returns -1 both at the end of the stream and when the read throws.
		int count = -1;
		try {
			count = reader.read(cbuf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	// counts the characters of the file by skipping through it
	private int computeLength() {
		int totalLength = 0;
		seekTo(0);
		try {
			long len = -1;
			// Sums the characters skipped in steps of up to 16384 until skip returns 0; a failure
			// part-way returns the count so far.
			while ((len = reader.skip(16384)) > 0) {
				totalLength += len;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return totalLength;
	}

	static class ChapterEntry implements Serializable {
		private String text = null;
		private int offset = -1;

		private ChapterEntry(String text, int offset) {
			this.text = text;
			this.offset = offset;
		}
	}
	
	@Override
	public String getTitleAt(int start, int index) {
		// start is ignored and index is a character offset. An offset before the first chapter
		// gives the first title, and one past the last chapter gives the last title: with chapters
		// at 0, 500 and 900, offset 700 gives the second title. Null entries are skipped, and no
		// chapters gives the reader's book title.
		String title = null;
		if (chapters == null || chapters.size() < 1) {
			title = getDefaultTitle();
		} else {
			ChapterEntry e = chapters.get(0);
			if (e == null) {
				title = getDefaultTitle();
			} else {
				int lastStart = e.offset;
				if (index < lastStart) {
					title = chapters.get(0).text;
				} else {
					for (int i = 1, len = chapters.size(); i < len; i++) {
						ChapterEntry c = chapters.get(i);
						if (c == null) {
							continue;
						}
						if (lastStart <= index && c.offset > index) {
							return chapters.get(i - 1).text;
						}

						lastStart = c.offset;
					}

					if (chapters.size() > 0) {
						ChapterEntry ce = chapters.get(chapters.size() - 1);
						return ce == null ? getDefaultTitle() : ce.text;
					} else {
						title = getDefaultTitle();
					}
				}
			}
		}

		return title;
	}

	private int getChapterIndexAt(int pos) {
		if (chapters == null || chapters.size() < 1) {
			return -1;
		}

		// Same search as getTitleAt, but it returns the index: an offset before the first chapter
		// gives 0, and no chapters gives -1.
		int lastStart = chapters.get(0).offset;
		if (pos < lastStart) {
			return 0;
		}
		
		for (int i = 1, len = chapters.size(); i < len; i++) {
			ChapterEntry c = chapters.get(i);
			if (lastStart <= pos && c.offset > pos) {
				return i - 1;
			}

			lastStart = c.offset;
		}

		return chapters.size() > 0 ? chapters.size() - 1 : -1;
	}

	@Override
	public float getProgress(int start, int index) {

		// index is a character offset, so 250 of 1000 gives 0.25; an empty text counts as fully
		// read.
		return length != 0 ? (float) 1.0 * index / (float) length : (float) 1.0;
	}
	
	@Override
	public int getChapterIndex(int start, int index) {		
		return getChapterIndexAt(index);
	}
	
	@Override
	public void onMatchFound(String word, long position, int bookId) {
		// Matches after close or for another book are dropped. Every tenth match since the last
		// batch sends the latest ten titles to the listener, if one is set.
		if (!closed && this.bookId == bookId) {
			chapters.add(new ChapterEntry(word, (int) position));
			readOffset = (int) position + word.length();

			pendingCount++;
			if (pendingCount >= 10) {
				if (listener != null) {
					List<String> pendings = new LinkedList<String>();
					int len = chapters.size();
					for (int i = len - pendingCount; i < len; i++) {
						pendings.add(chapters.get(i).text);
					}
					listener.onPagesLoaded(pendings);
				}
				pendingCount = 0;
			}
		}
	}

	@Override
	public void onScanFinished(int bookId, long size) {
		if (bookId == this.bookId) {
			// Flushes the pending titles, signals completion and saves, so a restored book keeps
			// its full chapter list.
			finished = true;
			if (listener != null) {
				if (pendingCount > 0) {
					List<String> pendings = new LinkedList<String>();
					int len = chapters.size();
					for (int i = len - pendingCount; i < len; i++) {
						pendings.add(chapters.get(i).text);
					}
					listener.onPagesLoaded(pendings);
					pendingCount = 0;
				}
				listener.onComplete();
			}

			saveState();
		}

	}

	@Override
	public void onScanCancelled(int bookId, long index) {
		if (bookId == this.bookId) {
			// Records where scanning stopped, flushes the pending titles and detaches the listener
			// after completion.
			readOffset = (int) index;
			if (listener != null) {
				if (pendingCount > 0) {
					List<String> pendings = new LinkedList<String>();
					int len = chapters.size();
					for (int i = len - pendingCount; i < len; i++) {
						pendings.add(chapters.get(i).text);
					}
					listener.onPagesLoaded(pendings);
					pendingCount = 0;
				}
				listener.onComplete();
				listener = null;
			}
			saveState();
		}
	}

}
