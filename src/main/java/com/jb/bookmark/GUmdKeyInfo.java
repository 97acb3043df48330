package com.jb.bookmark;

import java.io.Serializable;
import java.util.Vector;

/**
 * UMD 书籍解析后保存的状态，下次打开时直接恢复。
 */
public class GUmdKeyInfo implements Serializable {

	public byte format;
	public String[] metadata;
	public long contentLength;
	public long streamStart;
	public String[] titles;
	public Vector<Long> blockPositions;
	public int[] pageOffsets;

	public GUmdKeyInfo(byte format, String[] metadata, long contentLength, long streamStart,
			String[] titles, Vector<Long> blockPositions, int[] pageOffsets) {
		this.format = format;
		this.metadata = metadata;
		this.contentLength = contentLength;
		this.streamStart = streamStart;
		this.titles = titles;
		this.blockPositions = blockPositions;
		this.pageOffsets = pageOffsets;
	}
}
