package com.jb.data.books.store;

import com.norrobex.bookshelf.BookshelfItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 新版主界面启动时读出的书架书目。
 */
public class BookListStore {
    private static BookListStore instance;
    private final List<BookshelfItem> books = new ArrayList<BookshelfItem>();

    public static synchronized BookListStore getInstance() {
        if (instance == null) {
            instance = new BookListStore();
        }
        return instance;
    }

    public synchronized void setBooks(List<BookshelfItem> list) {
        books.clear();
        if (list != null) {
            books.addAll(list);
        }
    }
}
