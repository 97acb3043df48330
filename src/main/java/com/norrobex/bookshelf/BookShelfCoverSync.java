/*
 * Fetches cover ids for shelf books that have none, and writes each answer back to the book
 * database, a stored id list and the shelf list. fetchMissingCovers sends one request per book
 * missing a cover, then calls refreshPendingIds. That method rebuilds the pending ids, from the
 * database on first run and from SharedPreferences afterwards, and requests them again when a
 * network is present. Each reply reaches handleData, and onCoverResponse reads the book id back
 * out of the request URL; that URL is the only link between a reply and its request.
 */
package com.norrobex.bookshelf;

import android.app.Activity;
import android.content.SharedPreferences;

import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.bookrecord.BookRecord;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.NetworkUtil;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.otherControl.BookCoverImgID;
import com.norrobex.util.UrlParams;

import jb.activity.mbook.ui.adapter.BookShelfAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 用于同步书架中书籍封面信息
 */
public class BookShelfCoverSync implements ControlCallback {
    /**
     * Static, so every instance shares one preferences file; each constructor call reassigns it to
     * the same file name.
     */
    private static SharedPreferences prefs;
    /**
     * Joins stored ids into one string; the stored form starts with this separator, e.g. ",12,34".
     */
    private final String separator = ",";
    private final String idsKey = "ids";
    //是否是首次加载 如果是首次加载 需要更新ID
    // 如果不是首次加载 只需要从prefs中获取ID
    private final String firstRunKey = "isFirstRun";
    //书架图书数据集，传入的参数
    List<BookshelfItem> bookList;
    //本地存储bookID，没有封面同步完成后需要删除ID
    private ArrayList<String> pendingIds = new ArrayList<String>();
    //书架Adapter，传入的参数
    BookShelfAdapter adapter;
    //活动及上下文
    private Activity activity;

    /**
     * bookList may be null; fetchMissingCovers then reads books from BookDatabase, and
     * onCoverResponse skips the list and adapter update.
     */
    public BookShelfCoverSync(List<BookshelfItem> bookList, BookShelfAdapter adapter, Activity activity) {
        this.bookList = bookList;
        this.adapter = adapter;
        this.activity = activity;
        prefs = activity.getSharedPreferences("updta_bookShel_ids",
                activity.MODE_PRIVATE);
    }

    /**
     * 请求缺少封面的图书封面
     */
    public void fetchMissingCovers() {
        // With no list, books are chosen from the database records passing isNewChapterBook, and
        // the record path is sent as the book id.
        if (bookList == null) {
            //get books data from book record
            List<BookRecord> records = BookDatabase.getInstance().getAllBooks();
            for (BookRecord rec : records) {
                if (BookshelfManager.isNewChapterBook(rec)) {
                    //ID为path
                    if (rec.path != null && rec.path.length() > 0) {
                        requestCover(rec.path);
                    }
                }
            }
        } else {
            //没有封面则提交ID 封面同步完成后再更新image地址
            for (BookshelfItem item : bookList) {
                // Only net books whose image is null or empty are requested; the int book id is
                // turned into a string.
                if (item.isNetBook() && (item.getImage() == null || item.getImage().length() == 0)) {
                    requestCover(item.getBookId() + "");
                }
            }
        }
        // Runs after the requests above, so books stored as pending can be requested a second time
        // by this call.
        refreshPendingIds();
    }

    /**
     * Each request names this object as listener, so every reply comes back through handleData.
     */
    private void requestCover(String bookId) {
        ProtocolRequest request = new ProtocolRequest(4451);
        request.putParam("bookid", bookId);
        request.putIntParam("option", 1);
        request.setListenerRef(this, true);
        request.submit();
    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    @Override
    public void notNetConnection(ProtocolRequest request) {

    }

    @Override
    public void error(ProtocolRequest request) {

    }

    /**
     * The reply carries no book id of its own, so the built URL is passed on to recover the
     * "bookid" parameter.
     */
    @Override
    public void handleData(ProtocolRequest request, IControl iControl) {
        onCoverResponse(request.buildUrl(), iControl);
    }

    /**
     * 封面请请求完成
     *
     * @param url
     * @param iControl
     */
    private void onCoverResponse(String url, IControl iControl) {
        // Assumes the reply is a BookCoverImgID; any other IControl type throws ClassCastException
        // here.
        String coverId = ((BookCoverImgID) iControl).getCoverImgID();

        int bookid = UrlParams.getIntParam(url, "bookid");

        BookDatabase.getInstance().updateCoverPath(bookid + "", coverId, 6);
        //移除pendingIds无封面集合
        if (null != prefs) {
            // Adds a trailing separator so every id, including the last, is enclosed by
            // separators; e.g. ",12,34" becomes ",12,34,".
            String ids = prefs.getString(idsKey, "").trim() + separator;
            // Removing id 12: ",12,34," becomes ",34,". Because the match includes both
            // separators, id 1 does not match inside 12.
            ids = ids.replace(separator + bookid + separator, separator);
            // Drops the trailing separator added above, giving ",34"; with nothing stored, ""
            // becomes "," and then "" again.
            ids = ids.substring(0, ids.length() - 1);
            prefs.edit().putString(idsKey, ids).commit();
        }
        // No break in the loop, so every list entry with this id gets the cover and its own
        // adapter notification.
        if (null != bookList) {
            int index = 0;
            for (BookshelfItem bkItem : bookList) {
                if (bookid == bkItem.getBookId()) {
                    bkItem.setImage(coverId);
                    adapter.notifyItemChanged(index);
                }
                index++;
            }
        }
    }

    @Override
    public void finish(ProtocolRequest request) {

    }

    /**
     * 刷新无封面图集合
     */
    public void refreshPendingIds() {
        //true为初次更新 重新获取各个item bookID
        // 存入SharedPreferences 管理
        if (prefs.getBoolean(firstRunKey, true)) {
            // First run (flag absent or true): ids come from database records passing
            // isNewChapterBook, with the path as id, as in fetchMissingCovers.
            pendingIds.clear();
            //获取图书数据集表
            List<BookRecord> records = BookDatabase.getInstance().getAllBooks();
            //收集图书ID
            for (BookRecord rec : records) {
                if (BookshelfManager.isNewChapterBook(rec)) {
                    //ID为path
                    if (rec.path != null && !rec.path.equals("")) {
                        pendingIds.add(rec.path);
                    }
                }
            }

            //将图书ID存入本地
            if (null != pendingIds && pendingIds.size() > 0) {
                // Builds ",a,b,c": each id is preceded by the separator, so the stored string
                // starts with one.
                Iterator<String> it = pendingIds.iterator();
                String results = "";
                while (it.hasNext()) {
                    String id = it.next();
                    results = results + separator + id;
                }

                // The flag is cleared only after ids were saved; if no book qualified, the next
                // call rescans the database.
                if (!results.equals("")) {
                    prefs.edit().putString(idsKey, results).commit();
                    prefs.edit().putBoolean(firstRunKey, false).commit();
                }
            }

        } else {
            pendingIds.clear();
            // Later runs read the stored string, which onCoverResponse has shortened for each
            // cover received.
            String ids = prefs.getString(idsKey, "").trim();
            if (null != ids && !ids.equals("") && !ids.equals(separator)) {
                // Splitting ",a,b" gives "", "a", "b"; the empty first element is skipped by the
                // check below.
                String[] idArr = ids.split(separator);
                if (null != idArr && idArr.length > 0) {
                    for (String id : idArr) {
                        if (id != null && !id.equals("")) {
                            pendingIds.add(id);
                        }
                    }
                }
            }
        }

        // Requests are sent only when NetworkUtil.getNetworkType does not return -1.
        if (null != pendingIds
                && pendingIds.size() > 0
                // 检测当前网络状态
                && (NetworkUtil.getNetworkType(activity) != -1)) {
            requestCovers(pendingIds);
        }
    }

    /**
     * 一次性请求所有封面
     *
     * @param ids
     */
    public void requestCovers(ArrayList<String> ids) {
        // One request per id, with no batching; the replies arrive separately through handleData.
        Iterator<String> it = ids.iterator();
        while (it.hasNext()) {
            requestCover(it.next());
        }
    }
}
