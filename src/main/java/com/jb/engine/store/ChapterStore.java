package com.jb.engine.store;

import android.content.Context;

import com.jb.cache.PageCacheFiles;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 记录当前在线书籍中已写入缓存的章节，避免重复保存。
 */
public class ChapterStore {

    private static ChapterStore instance = null;

    private Context context = null;

    private int bookId = -1;

    private final Set<Integer> savedChapters = new HashSet<Integer>();

    public static synchronized ChapterStore getInstance() {
        if (instance == null) {
            instance = new ChapterStore();
        }
        return instance;
    }

    private ChapterStore() {
    }

    public void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    public synchronized void reset() {
        bookId = -1;
        savedChapters.clear();
    }

    /**
     * 打开一本书，读入已缓存的章节。
     */
    public synchronized void openBook(int bookId) {
        reset();
        this.bookId = bookId;
        if (context == null) {
            return;
        }
        String dir = PageCacheFiles.getBookDir(context, bookId);
        if (dir == null) {
            return;
        }
        String[] names = new File(dir).list();
        if (names != null) {
            for (String name : names) {
                try {
                    savedChapters.add(Integer.parseInt(name));
                } catch (NumberFormatException e) {
                    // 不是章节文件
                }
            }
        }
    }

    public synchronized boolean shouldSave(int bookId, int chapterId) {
        if (this.bookId != bookId) {
            savedChapters.clear();
            this.bookId = bookId;
        }
        return !savedChapters.contains(chapterId);
    }

    public synchronized void markSaved(int bookId, int chapterId) {
        if (this.bookId == bookId) {
            savedChapters.add(chapterId);
        }
    }
}
