/*
 * Adds online books to the local shelf database and opens the reader, both keyed by the online
 * book id looked up through BookDatabase. Adding also marks the shelf for network upload and
 * starts a sync, so the change reaches the server.
 */
package jb.activity.mbook.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.bookrecord.BookRecord;
import com.norrobex.bookshelf.BookshelfManager;
import com.norrobex.readpage.BookReadActivity;

import jb.activity.mbook.R;

public class BookShelfUtils {
    public static void addBookToShelf(Context context, int bookId, String bookName) {
        boolean hasAdd = false;
        BookRecord record = BookDatabase.getInstance().findOnlineBook(bookId);
        if (record == null) {
            BookDatabase.getInstance().getOrAddBook(bookId, bookName, AppConfig.consumePendingCoverUrl());
            hasAdd = true;
        } else if (record.source != 6){
            // An existing record is switched to source 6 only when it has another source; a record
            // already at 6 leaves hasAdd false, so no toast is shown.
            BookDatabase.getInstance().updateBookType(record.bookId, 6);
            hasAdd = true;
        }

        if (hasAdd) {
            Toast.makeText(context, context.getResources().getString(R.string.bookintroductionview_17), Toast.LENGTH_SHORT).show();
        }
        // Runs whether or not anything changed; the cast means context must be an Activity, or a
        // ClassCastException is thrown.
        BookshelfManager.getInstance().setPendingNetUpload(true);
        BookshelfManager.getInstance().sync((Activity) context, false);
    }
    
    /**
     * 打开阅读器，书籍没有记录时先新增记录
     * @param context 上下文对象
     * @param bookId 书ID
     * @param bookType 书类型
     */
    public static void openBookReader(Context context, int bookId, String chapter, int bookType, int newchapter){
        if(bookId==0)
            return;
        BookRecord record = BookDatabase.getInstance().findOnlineBook(bookId);
        long bookRecordId;       
        // An existing record supplies its own bookId; otherwise a record of type 8 is created and
        // its returned id is used.
        if(record!=null){//已经存在，不需要新插入
            bookRecordId = record.bookId;
        }else{//需要新插入
            bookRecordId = BookDatabase.getInstance().getOrAddBookOfType(bookId, chapter, AppConfig.consumePendingCoverUrl(), 8);
        }
        BookReadActivity.openBook(context, bookType, bookId, bookRecordId, chapter, newchapter, 0);
    }
}
