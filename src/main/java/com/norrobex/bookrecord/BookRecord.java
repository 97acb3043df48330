/*
 * Holds one book entry on the shelf: its identity, file path, cover, reading position, display
 * settings and a flags byte kept by the base class. The full constructor sets every field and
 * rewrites the path, and the two short constructors delegate to it with fixed defaults. toString
 * prints the identity and reading-position fields for logging.
 */
package com.norrobex.bookrecord;

import java.util.Date;

public class BookRecord extends BaseBookRecord {
	public int bookId;
	public int recordId;
	public String name;
	public String path;
	public int source;
	public Date addTime;
	public String imagePath;
	public String coverUrl;
	public int chapterId;
	public int charIndex;
	public float progress;
	public int nameOrder;
	public int coverLoadState;
	public int segmentId;
	public int type = 0;
	
	public String pinyin = null;
	/** 是否是隐藏书籍 */
	public boolean hidden = false;

	/** 是否有书签 */
	public int hasBookmark = 0;
	/** 字号大小 */
	public float zoom = 1f;
	/** norrobex(gg码)  */
	public String ggNum = null;

	public BookRecord() {
		super((byte) 0);
	}

	public BookRecord(byte flags) {
		super(flags);
	}

	public BookRecord(int bookId, int recordId, String name, String path, int source, Date addTime,
					  String imagePath, String coverUrl, int chapterId, int charIndex, float progress, int nameOrder,
					  String pinyin, int coverLoadState, int segmentId, int type, int hasBookmark, float zoom, String ggNum) {
		super((byte) 0);
		this.bookId = bookId;
		this.recordId = recordId;
		this.name = name;
		// A leading "/mnt/sdcard" is rewritten to "/sdcard", so "/mnt/sdcard/a.txt" is stored as
		// "/sdcard/a.txt". A null path throws here.
		this.path = path.replaceFirst("^/mnt/sdcard", "/sdcard");
		this.source = source;
		this.addTime = addTime;
		this.imagePath = imagePath;
		this.coverUrl = coverUrl;
		this.chapterId = chapterId;
		this.charIndex = charIndex;
		this.progress = progress;
		this.nameOrder = nameOrder;
		this.pinyin = pinyin;
		this.coverLoadState = coverLoadState;
		this.segmentId = segmentId;
		this.type = type;
		this.hasBookmark = hasBookmark;
		this.zoom = zoom;
		this.ggNum = ggNum;
	}

	public BookRecord(String name, String path, int source) {
		// Defaults: bookId -1, progress -1, segmentId -1, zoom 1.0 and an empty ggNum. imagePath
		// gets the text of randomIndex(), so it is "0", "1" or "2".
		this(-1, 0, name, path, source, new Date(), Integer.toString(randomIndex()),
				null, 0, 0, -1, 0, null, 0, -1, 0, 0, 1.0f, "");
	}
	
	public BookRecord(String name, String path, String bookCoverLink, int source,int nameOrder,String pinyin, int type) {
		this(-1, 0, name, path, source, new Date(), bookCoverLink,
				null, 0, 0, -1, nameOrder, pinyin, 0, -1, type, 0, 1f,"");
	}

	/**
	 * Math.random() is in [0, 1), so r * 3 truncates to 0, 1 or 2, never 3.
	 */
	public static int randomIndex(){
		double r = Math.random();
		return (int) (r * 3);
	}
	
	@Override
	public String toString() {		
		return "id="+recordId+" path="+path+" name="+name+" img="+imagePath
				+" ggnum="+ggNum+" rd_chapterId="+chapterId
				+" rd_segmentId="+segmentId+" rd_charIndex="+charIndex+" rd_progress="+progress;
	}

}
