/*
 * Holds the parameters of one open-book request; -1 and -2 mark unset values, and attachTo gives
 * it a fresh history.
 */
package com.jb.reader;

public class ReadRequest {
	public int bookId = -2;
	String filePath;
	float progress = -1;

	int bookType;
	int chapterId =-1;
	int charIndex =-1;
	int segmentId =-1;
	PlaybackHistory history = null;
	public void attachTo(ReaderControl reader) {
		this.history = new PlaybackHistory(reader);
	}
}
