/*
 * Callbacks ReaderControl uses to reach its host: add and save reading records, load chapter data,
 * refresh and resume the display, report positions and numbered events, and supply the book title,
 * a Context and bitmaps.
 */
package com.jb.reader;

import android.content.Context;
import android.graphics.Bitmap;

import com.jb.bookmark.model.Chapter;

public interface ReaderHost {

	public abstract long addRecord(
			int bookId, int chapterId, int charIndex,
			String text, float progress, int segmentId);
	public abstract void saveRecord(int bookId, int chapterId, int charIndex, String text, float progress, int segmentId);
	void refresh();
	void resume();
	boolean isReady();
	Chapter loadChapter(int bookId);
	public abstract void setPosition(int cmd, int value);
	public abstract Bitmap loadBitmap(int index);
	public abstract String getBookTitle(int bookId);
	Context getContext();
	public abstract void notifyEvent(int msgWhat, int msgArg1, Object... o1);
}
