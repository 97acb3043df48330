/*
 * Callbacks for a chapter load: start and finish by chapter id, plus byte progress.
 */
package com.jb.chapter;

public interface ChapterLoadListener {
    public void onLoadStart(int chapterId);
    public void onLoadFinish(int chapterId);
    public void onProgress(int downLength, int length);
}
