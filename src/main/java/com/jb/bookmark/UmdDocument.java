/*
 * Reads a UMD-style book as a tagged stream: records starting with byte 0x23 carry header fields
 * handled by readTag, and records starting with 0x24 carry data payloads handled by handleTag.
 * init runs parseIndex once to fill metadata, chapter offsets, titles and streamStart, the
 * position where content records begin, then rewinds to it. Page requests share one forward-only
 * reader: they rewind when the wanted block is at or before currentPage, then advanceTo skips
 * block records and leaves the target block's bytes in pageData. Text books (contentType 1) are
 * inflated and decoded as UTF-16LE in 0x8000-byte blocks, while other books treat each block as an
 * image. saveState and restoreState persist the parsed index so the header scan can be skipped.
 */
package com.jb.bookmark;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jb.bookmark.model.Node2;
import com.jb.bookmark.model.SearchOptions;
import com.jb.bookmark.model.Span;
import com.jb.io.DataStreamReader;
import com.jb.io.InflateUtils;
import com.jb.util.Dimensions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * umd 格式书籍：解析文件头、目录与封面，并按块读取正文或图片页。
 */
public class UmdDocument extends Book {

	/**
	 * Set by readTag from the 0x01 header record: 1 when its byte is 0x01, otherwise 2; the value
	 * 2 selects the per-block image paths.
	 */
	public byte contentType;

	/**
	 * Header strings indexed by record type minus 2, so 0x02 goes to index 0 and 0x09 to index 7;
	 * readTag stores nothing while this is null.
	 */
	public String[] metaStrings ;

	// 对应的正文长度（如果是文本）
	private long contentLength;
	// 采用压缩时对应的分块信息
	private Vector<Integer> blockSizes;
	/**
	 * Stream positions of image blocks, added by handleTag only while contentLength is 0;
	 * parseIndex then turns their count into contentLength.
	 */
	private Vector<Long> blockPositions;
	// 采用压缩时，对应段落之间的起始索引与结束索引。

	private int[] pageOffsets;

	// 索引对应标题。
	private Bitmap coverBitmap;
	/**
	 * Chapter titles, one per pageOffsets entry, read from the 0x84 record whose id equals
	 * sectionTag.
	 */
	private String[] titles;
	String filePath;

	/**
	 * Single sequential reader shared by every page method; its bytesRead serves as the stream
	 * position for streamStart and checkBlockLength.
	 */
	DataStreamReader reader;
	/**
	 * Offset of the 9-byte header of the first content record; reopenStream skips to it so
	 * advanceTo starts on a record boundary.
	 */
	private long streamStart;
	/**
	 * 1-based number of the block advanceTo last stopped on, or -1 right after a rewind; callers
	 * derive how many records to advance from it.
	 */
	public int currentPage = -1;
	private byte[] pageData;
	// 用于解析 id为0x84的标签。
	private int sectionTag;
	
	// 续读数据块时沿用的 id 与标记。
	private int savedTag;
	/**
	 * When true, advanceTo starts with a 0x24 record using savedTag as its id instead of reading
	 * the tag byte and id; getPageAt clears it before advancing.
	 */
	private boolean pendingTag ;
	
	/**
	 * Character offset inside a block set by getPageAtProgress; the next text page takes it as its
	 * order and resets this to -1.
	 */
	private int pendingOffset = -1;
	/**
	 * Uncompressed text bytes per block; as UTF-16LE this is 0x4000 characters, which is why byte
	 * offsets are halved into character offsets.
	 */
	private final int blockSize = 0x8000;
	private final int halfBlockSize = 0x4000;

	/**
	 * 构建一个umd对象。
	 * @param bookId　书籍ｉｄ。
	 * @param path 文件路径。
	 */
	public UmdDocument(int bookId, String path) {
		// The stream is opened immediately; a failure is only logged, leaving reader.input null so
		// parseIndex and advanceTo return without reading.
		super(bookId,3, path);
		this.filePath = path;
		this.bookId = bookId;
		reader = new DataStreamReader();
		try {
			reader.input = new FileInputStream(new File(path));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void open() {
		// Drops any decoded cover so getCover will parse it again.
		if (coverBitmap != null && !coverBitmap.isRecycled()) {
			coverBitmap.recycle();
			coverBitmap = null;
		}
	}
	/**
	 * 初始化umd
	 */
	@Override
	public boolean init() {
		// Must exist before parseIndex, because readTag stores header strings only into a non-null
		// array.
		metaStrings = new String[9]; // 保存如title等一些描述信息。
		parseIndex(false);
		// parseIndex may return mid-file once it finds the first text block, so the stream is
		// rewound to streamStart and currentPage reset to -1.
		reopenStream();
		return true;
	}

	@Override
	public void saveState() {
		// Snapshots the header, chapter table, block positions and streamStart so restoreState can
		// skip the header scan.
		GUmdKeyInfo s = new GUmdKeyInfo(contentType, metaStrings, contentLength, streamStart, titles, blockPositions, pageOffsets);
		SerialFileUtil.writeObject(getInfoPath(), s);
	}

	private void deleteFile(String file) {
		File infoFile = new File(file);
		if (infoFile.exists() && infoFile.isFile()) {
			try {
				infoFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean restoreState() {
		Object obj = SerialFileUtil.readObject(getInfoPath());
		if (obj == null) {
			File infoFile = new File(getInfoPath());
			if (infoFile.exists() && infoFile.isFile()) {
			}
			return false;
		}
		// The class is checked by name suffix before casting, so any other saved object yields
		// false.
		if (!obj.getClass().getName().endsWith(".GUmdKeyInfo")) {
			return false;
		}
		GUmdKeyInfo s = (GUmdKeyInfo) obj;
		return applyState(s);
	}

	private boolean applyState(GUmdKeyInfo s) {
		// A snapshot without metadata is rejected and the fields stay untouched; otherwise the
		// saved fields are copied and the stream rewound to the restored streamStart.
		if (s.metadata != null && s.metadata.length > 0) {
			contentType = s.format;
			metaStrings = s.metadata;
			contentLength = s.contentLength;
			streamStart = s.streamStart;
			titles = s.titles;
			blockPositions = s.blockPositions;
			pageOffsets = s.pageOffsets;

			// 重新打开文件流
			reopenStream();
			return true;
		}
		return false;
	}

	/**
	 * 获取umd文件的目录。
	 * @return 目录，没有目录时为 null。
	 */
	@Override
	public SearchOptions getCatalog() {
		SearchOptions bookCatalog= null;
		if (titles != null && titles.length > 0) {
			bookCatalog = new SearchOptions();
			for (int i = 0; i < titles.length; i++) {
				bookCatalog.keywords.add(titles[i]);
				// pageOffsets are byte offsets into UTF-16LE text, so shifting right by one gives
				// character offsets, e.g. byte 0x200 becomes character 256; handleTag sizes titles
				// from pageOffsets, so the indexes line up.
				bookCatalog.offsets.add(pageOffsets[i] >> 1);
			}
		}
		return bookCatalog;
	}

	@Override
	public Node2 getPageAtProgress(float progress) {
		Node2 page = null;

		// For image books contentLength is the block count, so progress scales to a block number,
		// e.g. 40 blocks at 0.5 requests block 20.
		if (contentType == 2) {
			page = getPageAtChapter(0, (int) (contentLength * progress));
		} else {
			// For text, the 1-based block number and in-block character offset come from
			// getPageIndices; the offset waits in pendingOffset so the returned page carries it as
			// order, and the rewind lets advanceTo count from the first block.
			int[] nav = getPageIndices(progress);
			pendingOffset = nav[2];
			reopenStream();
			page = getPageAtChapter(-1, nav[0]);
		}
		return page;
	}

	@Override
	public Node2 getPageAt(int offset, int pasteTypeId) {
		Node2 page = null;
		if (contentType != 2) {
			// The value is shifted left to turn a character offset into the byte offset that
			// getIndicesForOffset expects; pendingTag is cleared so advanceTo reads a fresh record
			// header.
			int[] indices = getIndicesForOffset(pasteTypeId << 1);
			if (indices != null) {
				reopenStream();
				pendingTag = false;
				page = this.getPageAtChapter(-1, indices[0]);
				if (page != null) {
					page.order = indices[2];
				}
			}
		}
		return page;
	}

	@Override
	public float getProgress(int index, int order) {
		// Image books measure index against the block count; text books measure order, a character
		// offset, against contentLength halved into characters, capped at 1, e.g. order 8000 in
		// 32000 bytes gives 0.5. Any other contentType yields 0.
		float progress = 0;
		if (contentType == 2) {
			if (contentLength != 0) {
				progress = (index + 0.f) / (contentLength);
			}
		} else if (contentLength != 0) {
			if (contentType == 1) {
				progress = Math.min(1.0f, (order + 0f) / (contentLength >> 1));
			}
		}
		return progress;
	}

	/* 根据阅读进度计算块序号、块内偏移与所在章节。 */
	public int[] getPageIndices(float progress) {
		int[] indices = new int[4];
		// targetIndex is a byte offset into the uncompressed text; pageOffsets must already be
		// parsed.
		int targetIndex = (int) (contentLength * progress);

		// indices[3] is the chapter: the last one when past the final start offset, otherwise the
		// entry before the first larger start, so a target before pageOffsets[0] gives -1.
		if (targetIndex > pageOffsets[pageOffsets.length - 1]) {
			indices[3] = pageOffsets.length - 1;
		}
		for (int i = 0; i < pageOffsets.length; i++) {
			if (targetIndex < pageOffsets[i]) {
				indices[3] = i - 1;
				break;
			}
		}
		// Example: targetIndex 0x9000 gives block number 2 (1-based), block index 1 and character
		// offset 0x1000/2 = 2048 within the block.
		indices[0] = targetIndex/blockSize+1;
		indices[1] = targetIndex/blockSize;
		indices[2] = ((targetIndex % blockSize) / 2);
		// for last page.
		if (1 == progress) {
			indices[2] -= 10;
		}
		return indices;
	}

	/**
	 * entry must be a valid index into a parsed pageOffsets; the chapter's start byte offset is
	 * converted to block indices.
	 */
	public int[] getIndicesForEntry(int entry) {
		return getIndicesForOffset((long) pageOffsets[entry]);
	}

	public int[] getIndicesForOffset(long offset) {
		if (pageOffsets != null) {
			int[] indices = new int[4];
			for (int i = 0; i < pageOffsets.length; i++) {
					if (i == pageOffsets.length - 1) {
						indices[3] = i - 1;
						break;
					}
					if (offset < pageOffsets[i]) {
						indices[3] = i - 1;
						break;
					}
					if (offset > pageOffsets[pageOffsets.length - 1]) {
						indices[3] = pageOffsets.length - 1;
					}
			}
			// Same arithmetic as getPageIndices: offset 0x10004 gives block number 3, index 2 and
			// character offset 2.
			indices[0] = (int) (offset / blockSize + 1);
			indices[1] = (int) (offset / blockSize);
			indices[2] = (int) ((offset % blockSize) / 2);
			return indices;
		}
		// null until pageOffsets has been parsed or restored.
		return null;
	}

	/**
	 * Image books: offset 0 with no 0 maps to block 1 and decodeBounds gets (no, offset); a
	 * nonzero offset with no 0 swaps them so offset becomes the block number. Text books: no is a
	 * 1-based block number, or a positive offset names a chapter whose start picks the block.
	 */
	@Override
	public Node2 getPageAtChapter(int offset, int no) {
		if (contentType == 2) {
			if (offset == 0 && no == 0) {
				no = 1;
			}
			if (offset == 0 || no != 0) {
				return this.decodeBounds(no, offset);
			} else {
				return this.decodeBounds(offset, no);
			}
		}

		// contentLength 0 means no text length was read, so there is nothing to page.
		if (contentLength == 0) {
			return null;
		}

		int page = 0;
		int order = 0;

		if (no == 0) {
			page = 1;
		} else {
			page = no;
		}

		// The chapter's in-block character offset is kept as the page order.
		if (offset > 0) {
			int[] nav = getIndicesForEntry(offset);
			if (nav == null) {
				return null;
			}
			order = nav[2];
			page = nav[0];
			reopenStream();
		}

		// The reader only moves forward, so reaching this block or an earlier one needs a rewind
		// to streamStart.
		if (currentPage >= page) {
			reopenStream();
		}

		int realOffset = 0;

		// After a rewind advanceTo passes page block records; otherwise only the gap, e.g. at
		// block 3 asking for 5 advances 2 records.
		if (currentPage == -1) {
			realOffset = page;
		} else {
			realOffset = page - currentPage;
		}

		advanceTo(realOffset);
		currentPage = page;
		Node2 node = null;

		// pageData holds the compressed block advanceTo read; a null inflate result ends the
		// request with null.
		byte[] bb = InflateUtils.inflate(pageData);

		if (bb == null) {
			return null;
		}

		// 将字节序列 0x29 0x20 替换为 0x0a 0x00（换行）。
		boolean crlf = false;
		for (int i = 0; i < bb.length; i++) {
			if (crlf && bb[i] == 0x20) {
				bb[i - 1] = 0x0a;
				bb[i] = 0x00;
				crlf = false;
			} else {
				crlf = false;
			}
			// crlf records that the previous byte was 0x29, so a pair is rewritten only when 0x20
			// follows immediately; as UTF-16LE units this turns U+2029 into U+000A.
			if (bb[i] == 0x29) {
				crlf = true;
			}
		}
		// The compressed bytes are no longer needed once inflated.
		pageData = null;

		byte[] contentBytes;
		// The last block is trimmed to contentLength, e.g. contentLength 0x9000 on page 2 keeps
		// 0x1000 bytes.
		if (((page - 1) * blockSize + bb.length > contentLength)) {
			contentBytes = new byte[(int) Math.max(0L, contentLength - (long) (page - 1) * blockSize)];
			System.arraycopy(bb, 0, contentBytes, 0, contentBytes.length);
		} else {
			contentBytes = bb;
		}
		String content = null;
		try {
			// the text is UTF-16LE; expandPairs' three-byte form of every unit is no valid UTF-8 below U+0800
			content = new String(contentBytes, "UTF-16LE");
		} catch (Exception e) {
			// A decoding failure discards the saved state file at getInfoPath before returning
			// null.
			deleteFile(getInfoPath());
			return null;
		}
		
		 // level is the block's first character offset, e.g. block 3 starts at character 0x8000.
		 node = new Node2(bookId, -1, currentPage, 1,
		 content);
		 
		 // update the level.
		 node.level = ((page - 1) * blockSize) / 2;
		 if (offset > 0) {
			 node.order = order;
		 }
		 
		 // An offset set by getPageAtProgress overrides the chapter order and is consumed here.
		 if (pendingOffset != -1) {
			 node.order = pendingOffset;
			 pendingOffset = -1;
		 }
		 
		return node;
	}

	/**
	 * Replaces the input with a fresh stream and resets bytesRead before skipping to streamStart;
	 * currentPage -1 tells callers to advance from the first content record. Errors are only
	 * logged.
	 */
	private synchronized void reopenStream() {
		try {
			if (reader.input != null) {
				reader.input.close();
			}
			reader.input = new FileInputStream(new File(filePath));
			reader.bytesRead = 0L;
			reader.skipBytes(streamStart);
			currentPage = -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Advances to image block id like getPageAtChapter, then decodes only the image bounds and
	 * returns a Node2 carrying a Span of its width and height, with offset passed through.
	 */
	private Node2 decodeBounds(int id, int offset) {
		synchronized (this) {
			try {
				if (currentPage >= id) {
					reopenStream();
				}
				int pos = 0;
				if (currentPage == -1) {
					pos = id;
				} else {
					pos = id - currentPage;
				}

				advanceTo(pos);
				// A null pageData means advanceTo read no block.
				if (pageData == null) {
					return null;
				}
				currentPage = id;

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;

				BitmapFactory.decodeByteArray(pageData, 0, pageData.length, options);
				return new Node2(bookId, id, offset, 4, new Span(options.outWidth, options.outHeight, null));
			} catch (Exception e) {
				deleteFile(getInfoPath());
				e.printStackTrace();
			}
			return null;
		}
	}

	@Override
	public Bitmap renderPage(Object imagePath, int w, int h, int pageIndex, int itemIndex) {
		Bitmap bm = null;
		synchronized (this) {
			try {
				if (currentPage >= pageIndex) {
					reopenStream();
				}

				int pos;
				if (currentPage == -1) {
					pos = pageIndex;
				} else {
					pos = pageIndex - currentPage;
				}

				advanceTo(pos);
				if (pageData == null) {
					return bm;
				}
				currentPage = pageIndex;
				int width = Dimensions.width;
				int height = Dimensions.height;
				// XOR swaps width and height on a landscape screen so the target size is always
				// portrait.
				if (width > height) {
					width ^= height;
					height ^= width;
					width ^= height;
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				// calculateSampleSize reads the bounds first, e.g. a 2000×3000 image for 720×1280
				// gives max(2, 2) = 2.
				options.inSampleSize = calculateSampleSize(pageData, width, height);
				bm = BitmapFactory.decodeByteArray(pageData, 0, pageData.length, options);

				// Cleared after decoding; decodeBounds, by contrast, leaves the bytes in place.
				pageData = null;
			} catch (Exception e) {
				deleteFile(getInfoPath());
				e.printStackTrace();
			}
		}
		return bm;
	}

	/**
	 * The current block number is read from getLength for text pages and getEnd for image pages,
	 * and the next block is requested only while below getPageCount.
	 */
	@Override
	public Node2 getNextPage(Node2 currentPage) {
		if (currentPage == null) {
			return null;
		} else {
			int targetIndex = currentPage.getLength();
			if (contentType == 2) {
				targetIndex = currentPage.getEnd();
			}
			if (targetIndex < getPageCount()) {
				++targetIndex;
				return getPageAtChapter(0, targetIndex);
			}
		}
		return null;
	}

	/**
	 * Returns null once block 1 is reached.
	 */
	@Override
	public Node2 getPreviousPage(Node2 currentPage) {
		if (currentPage != null) {
			int targetIndex = currentPage.getLength();
			if (contentType == 2) {
				targetIndex = currentPage.getEnd();
			}
			if (targetIndex > 1) {
				return getPageAtChapter(0, targetIndex - 1);
			}
		}
		return null;
	}

	/**
	 * Uses the same per-type block number as paging: block 1 is the start, and a null page is
	 * never the start.
	 */
	@Override
	public boolean isAtStart(Node2 obj) {
		if (null == obj) {
			return false;
		} else if (contentType == 2) {
			return obj.getEnd() == 1;
		}
		return obj.getLength() == 1;
	}

	/**
	 * The end is block getPageCount; a null page is never the end.
	 */
	@Override
	public boolean isAtEnd(Node2 obj) {
		if (null == obj) {
			return false;
		} else if (contentType == 2) {
			return obj.getEnd() == getPageCount();
		}
		return obj.getLength() == getPageCount();
	}

	@Override
	public boolean isLastPage(Node2 obj) {
		return (contentType == 2 ? obj.getEnd() : obj.getLength()) == getPageCount();
	}

	/**
	 * Text books double no into a byte offset to compare with pageOffsets, while image books use
	 * offset directly. With no chapter table the book title in metaStrings[0] is returned, with
	 * "(1/order)" appended for images.
	 */
	@Override
	public String getTitleAt(int offset, int no) {
		int order = offset;
		if (contentType != 2) {
			order = no << 1;
		}
		if (pageOffsets == null || pageOffsets.length == 0 ) {
			if (metaStrings != null) {
				String title = metaStrings[0];
				if (contentType == 2) {
					return title + "(" + 1 + "/" + (order) + ")";
				}
				return title;
			} else {
				return null;
			}
		}
		
		int i, len = pageOffsets.length;
		// Text adds 1 so a byte offset equal to a chapter start falls inside that chapter, e.g.
		// pageOffsets {0, 100, 400} and order 100 pass at i = 1 since 101 > 100 and 100 <= 399.
		if (order+(contentType == 2 ? 0 : 1) <= pageOffsets[len-1]) {
			for (i = 0; i < len - 1; i++) {
				if (order + (contentType == 2 ? 0 : 1) > pageOffsets[i] && order <= pageOffsets[i + 1]-(contentType == 2 ? 0 : 1)) {
					String title = titles[i];
					if (contentType == 2) {
						// Images append the 1-based chapter number and the position within the
						// chapter.
						return title + "(" + (i+1) + "/" + (order-(pageOffsets[i])) + ")";
					}
					return title;
				}
			}
		} else {
			// At or past the last chapter start, the last title is used.
			String title = titles[len-1];
			if (contentType == 2) {
				return title + "(" + (len) + "/" + (order-(pageOffsets[len-1])) + ")";
			}
			return title;
		}
		// Reached when no interval matches, e.g. an order before the first chapter start.
		return null;
	}

	/**
	 * Same interval search as getTitleAt but returns the chapter index, or -1 when nothing matches
	 * or there is no chapter table.
	 */
	@Override
	public int getChapterIndex(int offset, int no) {
		int infoOffset = -1;
		
		int order = offset;
		if (contentType != 2) {
			order = no << 1;
		}
		if (pageOffsets != null && pageOffsets.length != 0) {

			int i, len = pageOffsets.length;
			if (order + (contentType == 2 ? 0 : 1) <= pageOffsets[len - 1]) {
				for (i = 0; i < len - 1; i++) {
					if (order + (contentType == 2 ? 0 : 1) > pageOffsets[i] && order <= pageOffsets[i + 1] - (contentType == 2 ? 0 : 1)) {
						return i;
					}
				}
				return -1;
			} else {
				return len - 1;
			}
		}
		
		return infoOffset;
	}

	/**
	 * After close the reader is null, so advanceTo returns without reading; the cover is recycled
	 * too.
	 */
	@Override
	public void close() {
		try {
			if (reader != null) {
				reader.close();
				reader = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (coverBitmap != null && !coverBitmap.isRecycled()) {
			coverBitmap.recycle();
			coverBitmap = null;
		}
		currentPage = -1;
	}
	
	/**
	 * Walks records from the current position: 0x23 records are parsed as header fields and 0x24
	 * records are blocks counted down by arg. Earlier blocks are skipped; the target is passed to
	 * handleTag as 0x84 for text or 0x0e for images, leaving its bytes in pageData. Any other tag
	 * byte, or a header of type 0x81, stops without reading a block.
	 */
	private void advanceTo(int arg) {
		if (reader != null && reader.input != null) {
			try {
				short type;
				boolean justOne = false;

				byte tag;
				int id;
				int count;
				if (!pendingTag) {
					tag = reader.readByte();
					id = 0;
				} else {
					id = savedTag;
					tag = 0x24;
				}

				do {
					if (tag != 0x23) {
						if (tag != 0x24) {
							return;
						}
						while (tag == 0x24) {
							if (!pendingTag) {
								id = reader.readInt();
							} else {
								pendingTag = false;
							}
							count = reader.readInt();
							// The stated length includes the 9 header bytes just read (tag, id,
							// length).
							count -= 9;
							--arg;

							if (arg <= 0) {
								if (contentType == 1) {
									handleTag(0x84, id, count);
								} else {
									handleTag(0x0e, id, count);
								}
								justOne = true;
								break;
							}
							reader.skipBytes(count);
							
							tag = reader.readByte();
						}
						// continue jumps to the justOne test, so after a read the walk ends;
						// otherwise the next tag is examined.
						continue;
					}

					while (tag == 0x23) {
						type = reader.readShort();
						if (type == 0x81) {
							return;
						}

						// A header record is a 2-byte type, one skipped byte and a 1-byte total
						// length, so 5 header bytes are subtracted to get the payload size.
						reader.skipBytes(1);
						count = reader.readByte() & 0xff;
						count -= 0x05;

						readTag(type, count);

						if (type == 0x87) {
							break;
						}
						switch (type) {
							case 0x0a:
								// These two types carry extra bytes after readTag: a 4-byte id
								// kept in sectionTag, or 16 skipped bytes.
								sectionTag = reader.readInt();
								break;
							case 0xf1:
								reader.skipBytes(16);
								break;
							default:
								break;
						}
						
						tag = reader.readByte();
					}
				} while (!justOne);
			} catch (IOException e) {
				deleteFile(getInfoPath());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the payload of one header record by type into contentType, metaStrings, contentLength
	 * or sectionTag.
	 */
	private void readTag(short type, int count) throws IOException {
		switch (type) {
		case 0x01:
			// Payload: a format byte where 0x01 means text, then two skipped bytes.
			if (reader.readByte() == 0x01) {
				contentType = 0x01;
			} else {
				contentType = 0x02;
			}
			reader.skipBytes(0x02);
			break;

		case 0x02:
			String title = reader.readString(count);
			if (metaStrings != null) {
				metaStrings[0] = title;
			}
			break;

		case 0x03:
			String maker = reader.readString(count);
			if (metaStrings != null) {
				metaStrings[1] = maker;
			}
			break;

		case 0x04:
			String shop = reader.readString(count);
			if (metaStrings != null) {
				metaStrings[2] = shop;
			}
			break;

		case 0x05:
			String staffname = reader.readString(count);
			if (metaStrings != null) {
				metaStrings[3] = staffname;
			}
			break;
		case 0x06:
			String copyright = reader.readString(count);
			if (metaStrings != null) {
				metaStrings[4] = copyright;
			}
			break;
		case 0x07:
			String notes = reader.readString(count);
			if (metaStrings != null) {
				metaStrings[5] = notes;
			}
			break;
		case 0x08:
			String signature = reader.readString(count);
			if (metaStrings != null) {
				metaStrings[6] = signature;
			}
			break;
		
		case 0x09:
			String thanks = reader.readString(count);
			if (metaStrings != null) {
				metaStrings[7] = thanks;
			}
			break;

		case 0x0b:
			// Text length in bytes; parseIndex replaces it with the block count when image blocks
			// were collected.
			contentLength = reader.readInt();
			break;
		case 0x0e:
			sectionTag = reader.readByte();
			break;
			
		case 0x82:
			// 先跳过一个字节，再与下列标签一样读取 id。
			reader.skipBytes(1);
		case 0x81:
		case 0x83:
		case 0x84:	
			// These types carry the id of a later data record, which handleTag and parseIndex
			// compare against record ids.
			sectionTag = reader.readInt();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Handles one data payload of count bytes according to the preceding header type; returns true
	 * only on the 0x84 text-block path.
	 */
	private boolean handleTag(int type, int id, int count) throws IOException {
		switch (type) {
		
		case 0x81:
			reader.skipBytes(count);
			break;
			
		case 0x0e:
			// An image block: its size and position are recorded only while contentLength is 0,
			// and its bytes become pageData.
			if (blockSizes == null) {
				blockSizes = new Vector<Integer>();
			}
			if (blockPositions == null) {
				blockPositions = new Vector<Long>();
			}
			// checkBlockLength rejects negative lengths or lengths running past the file end
			// before allocating.
			checkBlockLength(count);
			Integer size = count;
			Long position = reader.bytesRead;
			if (contentLength == 0) {
				blockSizes.addElement(size);
				blockPositions.addElement(position);
			}
			pageData = new byte[size];
			reader.readBytes(pageData);
			break;
			
		case 0x82:
			// The cover is decoded once at a portrait screen size; if one is already held, its
			// bytes are skipped.
			if (coverBitmap == null) {
				checkBlockLength(count);
				byte[] coverData = new byte[count];
				reader.readBytes(coverData);
				
				int width = Dimensions.width;
				int height = Dimensions.height;
				if (width > height) {
					width ^= height;
					height ^= width;
					width ^= height;
				}
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inSampleSize = calculateSampleSize(coverData, width, height);
				coverBitmap = BitmapFactory.decodeByteArray(coverData, 0, coverData.length, options);
			} else {
				reader.skipBytes(count);
				return false;
			}
			break;
	
		case 0x83:
			checkBlockLength(count);
			// The chapter table: one 4-byte start byte offset per chapter.
			pageOffsets = new int[count >> 2];
			for (int i = 0; i < pageOffsets.length; i++) {
				pageOffsets[i] = reader.readInt();
			}
			break;
			
		case 0x84:
			// A matching id marks the title list: per title a length byte, halved into a char
			// count, then that many 2-byte chars; pageOffsets must be read first.
			if (id == sectionTag) {
				titles = new String[pageOffsets.length];
				for (int i = 0; i < pageOffsets.length; i++) {
					int j = reader.readByte() & 0xff;
					j = j >> 1;
					if (j < 0) {
						j = 0;
					}

					StringBuffer sBuffer = new StringBuffer(j);
					int c = 0;
					while (c < j) {
						char qBuffer = reader.readChar();
						sBuffer.append(qBuffer);
						++c;
					}
					titles[i] = sBuffer.toString();
				}
			} else {
				// Any other 0x84 record is a compressed text block; image books return without
				// reading it.
				if (contentType == 2) {
					return false;
				}
				checkBlockLength(count);
				byte[] temp = new byte[512];
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int sz;
				// Copied in 512-byte pieces, e.g. 1300 bytes as 512, 512 and 276; a short read
				// stops copying and keeps what arrived.
				if (count > temp.length) {
					sz = temp.length;
					while (count > sz) {
						int tb = reader.readBytes(temp, 0, sz);
						if (tb != sz) {
							baos.write(temp, 0, tb);
							count = 0;
							break;
						}
						baos.write(temp, 0, sz);
						count -= sz;
					}
					sz = reader.readBytes(temp, 0, count);
					baos.write(temp, 0, sz);
				} else {
					sz = reader.readBytes(temp, 0, count);
					baos.write(temp, 0, sz);
				}
				baos.flush();
				pageData =  baos.toByteArray();
				baos.close();
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Uses reader.bytesRead as the current position, e.g. a 1000-byte file read to 900 accepts at
	 * most 100 bytes.
	 */
	private void checkBlockLength(int count) throws IOException {
		if (count < 0 || count > new File(filePath).length() - reader.bytesRead) {
			throw new IOException("Invalid block length: " + count);
		}
	}

	/**
	 * Scans from the current position: a signature int, then header records each followed by their
	 * data records, fed to readTag and handleTag. Text books record streamStart at the first 0x84
	 * record whose id differs from sectionTag and return early unless isCover; image books
	 * continue to the end. An IOException deletes the saved state and stops the scan.
	 */
	private void parseIndex(boolean isCover) {
		short type = 0;
		int id = 0;
		try {
			if (reader == null || reader.input == null) {
				return;
			}
			int umdId = reader.readInt(); // 读取是否为umd文件标志。
			// Any other signature closes the reader and leaves the header unparsed.
			if (-560292983 != umdId) {
				reader.close();
				return ;
			}
			byte tag;
			boolean justOne = false;
			tag = reader.readByte();
			int count = 0;
			while (tag == 0x23) {
				type = reader.readShort();
				reader.skipBytes(1);
				count = reader.readByte() & 0xff;
				count -= 0x05;
				readTag(type, count);
				if (type == 0x87) {
					break;
				}
				switch (type) {
					case 0x0a:
						sectionTag = reader.readInt();
						// After these record types, the following data records are handled as type
						// 0x84.
						type = 0x84;
						break;
					case 0xf1:
						reader.skipBytes(16);
						type = 0x84;
						break;
					default:
						break;
				}
				tag = reader.readByte();
				
				// A single 0x01 byte between records is skipped.
				if (tag == 0x01) {
					tag = reader.readByte();
				}
				while (tag == 0x24) {
					id = reader.readInt();
					count = reader.readInt();
					count -= 0x09;
					
					if (!justOne) {
						if (type == 0x84 && contentType == 1 && id != sectionTag) {
							// streamStart points back at this record's 9-byte header so advanceTo
							// can read it again.
							streamStart = reader.bytesRead - 0x09;
							if (!isCover) {
								return;
							}
							justOne = true;
						}
					}
					
					if (contentType == 2) {
						if (!justOne) {
							if (type == 0x0e) {
								streamStart = reader.bytesRead - 0x09;
								justOne = true;
							}
						}
					}
					
					// For image books, non-title 0x84 records are handled as image blocks.
					if (type == 0x84 && contentType == 2 && id != sectionTag) {
						type = 0x0e;
					}
					// Type 0x0f also marks the first content record and is handled as an image
					// block.
					if (type == 0x0f) {
						if (!justOne) {
							streamStart = reader.bytesRead - 0x09;
							type = 0x0e;
							justOne = true;
						}
					}
					
					this.handleTag(type, id, count);
					
					tag = reader.readByte();
					if (tag == 0x01) {
						tag = reader.readByte();
					}
				}
			}
		} catch (IOException e) {
			deleteFile(getInfoPath());
			e.printStackTrace();
		}
		// When image blocks were collected, contentLength becomes the block count.
		if (blockPositions != null) {
			contentLength = blockPositions.size();
		}
	}
	/**
	 * Without a cached cover, the file is rescanned from offset 0 with parseIndex(true), which
	 * keeps reading past the first text block so a later cover record is decoded. streamStart is
	 * saved and restored around the rewind, and the stream is rewound again only when it is
	 * nonzero.
	 */
	@Override
	public Bitmap getCover() {
		if (coverBitmap != null) {
			return coverBitmap;
		}
		int w = Dimensions.width / 3;
		int h = Dimensions.height / 3;
		if (w > h) {
			w = w^h;
			h = w^h;
			w = w^h;
		}
		long start = streamStart;
		streamStart = 0;
		reopenStream();
		streamStart = start;
		parseIndex(true);
		if (start != 0) {
			reopenStream();
		}
		if (coverBitmap != null) {
			// A decoded cover is handed to CoverCache under bookId.
			CoverCache.getInstance().saveCover(bookId, coverBitmap);
			return coverBitmap;
		}
		return null;
	}
	
	/**
	 * Returns the larger integer ratio of image size to requested size, or 1 when data is null,
	 * bounds are unreadable or both ratios are 0; e.g. 1500×1000 against 720×1280 gives max(2, 0)
	 * = 2. reqWidth and reqHeight must be nonzero.
	 */
	public static int calculateSampleSize(byte[] data, int reqWidth, int reqHeight) {
		if (data != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// 首先不加载图片,仅获取图片尺寸
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			
			if (options.outWidth > 0 && options.outHeight > 0) {
				int ratio = Math.max(options.outWidth / reqWidth, options.outHeight / reqHeight);
				if (ratio > 0) {
					return ratio;
				}
			}
		}
		return 1;
	}

	/**
	 * Image books count recorded block positions; text books round contentLength up to whole
	 * 0x8000-byte blocks, e.g. 0x9000 bytes give 2 pages.
	 */
	public int getPageCount() {
		if (contentType == 2) {
			if (blockPositions != null) {
				return blockPositions.size();
			}
			return 0;
		}
		if (contentLength % blockSize == 0) {
			return (int) (contentLength / blockSize);
		}
		return (int) (contentLength / blockSize) + 1;
	}
}
