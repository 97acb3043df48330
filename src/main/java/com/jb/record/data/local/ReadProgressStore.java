package com.jb.record.data.local;

import com.norrobex.prefs.LocalSettings;

/**
 * 保存在线书籍最近阅读的章节。
 */
public class ReadProgressStore {

    private static final String KEY_PREFIX = "read_progress_chapter_";

    private static ReadProgressStore instance = null;

    public static synchronized ReadProgressStore getInstance() {
        if (instance == null) {
            instance = new ReadProgressStore();
        }
        return instance;
    }

    private ReadProgressStore() {
    }

    public void saveChapter(String bookId, int chapterId) {
        if (bookId != null && bookId.length() > 0) {
            LocalSettings.getInstance().putInt(KEY_PREFIX + bookId, chapterId);
        }
    }
}
