/*
 * Reads an online book one chapter at a time and feeds each chapter to the shared ReaderControl
 * engine. A chapter request starts in loadUrl or onPageUpdated and goes through requestChapter,
 * which reads the local cache file or falls back to a network call. Network results pass through
 * handleRequestResult, applyChapterJson and handleDisplay before parseContent; cache hits run
 * applyChapterJson and parseContent on the main looper. parseContent turns the chapter into a
 * Node2 and loads it on the UI thread. Non-chapter JSON replies open a popup page or the payment
 * screen. State shared across these steps: the pid-ordered requestQueue, per-chapter neighbour
 * flags in chapterInfos, loadStatus, htmlMode and paramString.
 */
package com.jb.reader2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.norrobex.util.Md5Util;
import com.norrobex.AppConfig;
import com.norrobex.ReaderDialogHost;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.bookrecord.BookRecord;
import com.norrobex.bookshelf.BookshelfManager;
import com.norrobex.bookshelf.BookNewChapterStore;
import com.norrobex.feeList.FeeListDialog;
import com.norrobex.net.ApiRequest2;
import com.norrobex.update.PluginUpdater;
import com.norrobex.update.UpdateDialog;
import com.norrobex.util.ByteXorUtil;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.UrlParams;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.PacketWriter;
import com.norrobex.protocol.IParserObserver;
import com.norrobex.protocol.ProtocolConstants;
import com.norrobex.protocol.ProtocolPageTool;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCBookContent;
import com.norrobex.protocol.control.dataControl.DCFeeList;
import com.norrobex.protocol.control.otherControl.OCPopupPage;
import com.norrobex.readending.ReadeEndingActivity;
import com.norrobex.readpage.BookReadActivity;
import com.norrobex.view.ProtocolPageView;
import com.norrobex.view.dialog.SmsCodeListener;
import com.jb.autoread.AutoReadController;
import com.jb.cache.CacheHelper;
import com.jb.reader.ReaderControl;
import com.jb.engine.store.ChapterStore;
import com.jb.theme.ThemeStyle;
import com.jb.bookmark.model.Node2;
import com.jb.pageview.HtmlParser;
import com.jb.pageview.MeasureTool;
import com.jb.text.layout.PageRenderer;
import com.jb.cache.PageCacheFiles;
import com.jb.cache.ReadPageView;
import com.jb.record.data.local.ReadProgressStore;
import com.jb.kdbook.R;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import jb.activity.mbook.api.BookLoader;
import jb.activity.mbook.device.AppInfo;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.ui.pay.PaymentActivity;
import jb.activity.mbook.utils.StringUtils;
import jb.activity.mbook.utils.LogUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterController extends LocalReadController implements ApiRequest2.HttpRequestListener, IParserObserver,
        SmsCodeListener {
    /**
     * Word offset taken from the "fwi" URL parameter. The next parsed chapter copies it into
     * firstPageStartWordIndex, and it is then reset to -1, so it applies to one chapter only.
     */
    private int pendingStartWordIndex;
    /**
     * The "bookid" URL parameter kept as text. Several methods parse it with Integer.parseInt or
     * Integer.valueOf when they need the number.
     */
    protected String bookId2;
    /** 缓存类 **/
    private CacheHelper cacheHelper;
    /**
     * Value 1 also tells the next parsed chapter to open the reader view and to call
     * readEngine.load with true. The UI-thread step that loads the chapter then sets it back to 0.
     */
    protected byte loadStatus; // 0--加载完成，1--正在加载中
    /**
     * Set by handleBuy. The next parsed chapter clears it and calls openBuyDialog again.
     */
    protected boolean buyPending;
    /** 书籍信息，用于阅读记录。 **/
    private BookRecord bookInfo;

    /**
     * Returns Rx streams for chapter content and order-pay requests. fetchChapterOverNetwork uses
     * both.
     */
    private BookLoader requestApi;
    /**
     * The "freeChapter" count from the latest response, or -1 before any response. preloadIfNeeded
     * reads ahead only one chapter once the next missing pid is past this count.
     */
    private int freeChapterCount;
    /** 费用列表提示页 **/
    private FeeListDialog feeDialog;

    /** 记录是不是html2变量。 **/
    private Boolean htmlMode;
    /**
     * When positive, onParserFailure deletes that chapter's cache file and drops its queued
     * request.
     */
    private int failedPid;

    /**
     * One chapter fetch in flight, keyed by pid. enqueueRequest replaces the url when the same pid
     * is queued again.
     */
    private static class PendingRequest {
        int pid;
        String url;
    }

    /**
     * Neighbour markers for one chapter, written by applyChapterJson. nextChapterMn is 2 when a
     * later chapter exists and 0 on the last chapter; resetChapterFlag sets it to -1.
     * lastChapterMn is 0 for chapter 1 and 2 otherwise. computeNeighbor turns these into a charge
     * mode.
     */
    static class ChapterInfo {
        int nextChapterMn;
        int lastChapterMn;
        String chapterName;
    }

    /**
     * Holds a contiguous run of pids, at most 10 long, which enqueueRequest maintains. It is
     * cleared on saveRecord and closeBook.
     */
    private List<PendingRequest> requestQueue;
    /**
     * Keyed by pid. Only replies whose content type is 20007 are stored here.
     */
    protected HashMap<Integer, ChapterInfo> chapterInfos;

    /**
     * Reads bookid and bookname from the opening URL and resets the ChapterStore singleton before
     * any chapter of this book is loaded. loadStatus starts at 1, so the first chapter opens the
     * reader view.
     */
    public ChapterController(Activity activity, BookReadActivity readActivity, String url) {
        super(activity, readActivity, url);
        pendingStartWordIndex = -1;
        loadStatus = 1;
        buyPending = false;
        bookInfo = null;
        feeDialog = null;
        freeChapterCount = -1;

        htmlMode = null;
        failedPid = 0;

        requestQueue = new ArrayList<PendingRequest>(1);
        chapterInfos = new HashMap<Integer, ChapterInfo>();

        bookId2 = UrlParams.getString(url, "bookid");
        bookName = UrlParams.getString(url, "bookname");
        cacheHelper = new CacheHelper();

        requestApi = new BookLoader();

        ChapterStore.getInstance().reset();
    }

    /**
     * 跳转至上一章/下一章。
     */
    @Override
    public void onPageUpdated(Node2 node, boolean isNext, boolean showTip, boolean isPreload) {
        int targetPid, chargeMode;

        if (node == null)
            return;

        //如果重新加载 那么直接跳出
        if (((ReaderDialogHost) activity).isPageEnabled(69911)) {
            return;
        }

        // Returns {currPid ± 1, chargeMode}. For example, current chapter 5 with nextChapterMn 0,
        // turning forward, gives {6, 0}.
        int[] nextPidState = computeNeighbor(node.getEnd(), isNext);
        targetPid = nextPidState[0];
        chargeMode = nextPidState[1];
        // A preload toward a chapter whose charge mode is 0 is skipped. Only an explicit page turn
        // requests it.
        if (isPreload && chargeMode == 0)
            return;

        // targetPid is 0 when current pid ± 1 lands on 0, for example turning back from chapter 1.
        // The edge toast and the ReadPageView callback are only shown for a visible, non-preload
        // turn.
        if (showTip && !isPreload && targetPid == 0) {
            if (isNext) {
                showToast(activity.getResources().getString(R.string.lastChptrAlready), Toast.LENGTH_SHORT);
                ReadPageView instance = ReadPageView.getInstance();
                if (instance != null)
                    instance.onLastChapter();
            } else {
                showToast(activity.getResources().getString(R.string.firstChptrAlready), Toast.LENGTH_SHORT);
                ReadPageView instance = ReadPageView.getInstance();
                if (instance != null)
                    instance.onFirstChapter();
            }
        } else if (targetPid > 0) {
            // The wait dialog appears only for turns the user sees. Background preloads stay
            // silent.
            if (showTip && !isPreload)
                showDialogOnce();
            // Builds a function-4009 URL. The book id comes from paramString rather than bookId2.
            // isuser=1 makes handleDisplay parse and show the result, and iprt marks a preload.
            int bookId = UrlParams.getIntParam(paramString, "bookid");
            String url = UrlParams.appendParam(UrlParams.buildUrl(4009), "bookid", bookId);
            url = UrlParams.appendParam(url, "p", targetPid);
            url = UrlParams.appendParam(url, "bookname", bookName);
            url = UrlParams.appendParam(url, "isuser", 1);
            url = UrlParams.appendParam(url, "iprt", isPreload ? 1 : 0);
            requestChapter(url, null, null);
        }
    }

    @Override
    public void loadUrl(String url) {
        loadStatus = 1;
        htmlMode = null;
        loadUrl(url, null, null);
        AutoReadController.getInstance().stop();
    }

    /**
     * Same reset as loadUrl(String), but passes extra name/value arrays through to requestChapter.
     */
    public void refreshUrlWithExtras(String url, String[] extraName, String[] extraValue) {
        loadStatus = 1;
        htmlMode = null;
        loadUrl(url, extraName, extraValue);
        AutoReadController.getInstance().stop();
    }

    /**
     * Resolves the numeric bookId before requesting. A non-zero "bpky" parameter wins. Otherwise
     * the database is searched by bookId2, with -1 when that text is not numeric. A book with
     * source 8, or no record at all, counts as not on the bookshelf.
     */
    public void loadUrl(String url, String[] extraName, String[] extraValue) {
        // 加入pk 优先查找pk.
        int bpk = UrlParams.getIntParam(url, "bpky");
        if (bpk != 0) {
            bookId = bpk;
        } else {
            // 查询数据库 : bookid-->pk.
            bookInfo = BookDatabase.getInstance().findOnlineBook(UrlParams.parseInt(bookId2, -1));
            if (bookInfo != null) {
                bookId = bookInfo.bookId;
            }
        }
        LogUtil.log("mBookPrimaryKey:" + bookId);
        // 查询版权.
        if (bookInfo == null) {
            bookInfo = BookDatabase.getInstance().findBookById((long) bookId);
        }

        if (bookInfo != null) {
            if (bookInfo.source == 8)
                setOnBookshelf(false);
            else
                setOnBookshelf(true);
        } else {
            setOnBookshelf(false);
        }

        Integer fwi = parseIntParam(url, "fwi");
        if (fwi != null)
            pendingStartWordIndex = fwi.intValue();

        // When the URL has no chapter, p=1 is appended, except for funid 4021 or 4010. For
        // example, a 4009 URL without p becomes chapter 1. The result is stored in paramString,
        // which withFreeParams and reloadChapter reuse later.
        int pid = UrlParams.getIntParam(url, "p");
        int funid = UrlParams.getIntParam(url, "funid");
        if (pid == 0 && 4021 != funid && 4010 != funid)
            paramString = UrlParams.appendParam(url, "p", 1);
        else
            paramString = url;

        // 请求.
        requestChapter(paramString, extraName, extraValue);
    }

    @Override
    public void saveRecord(int bookId, int chapterId, int charIndex, String text, float progress, int segmentId) {
        super.saveRecord(bookId, chapterId, charIndex, text, progress, segmentId);
        if (requestQueue != null)
            requestQueue.clear();
        updateBookshelf(chapterId, pageCount);
    }

    /**
     * 更新书架阅读信息
     **/
    public void updateBookshelf(int chapter, int totalChapter) {
        if (chapter == totalChapter) {// 阅读到最后一章时清除书架的NEW_UPDATE标志位。
            BookNewChapterStore.getInstance().removeBookId(this.bookId2);
        } else { // 如果没读完添加NEW_UPDATE标志位
            BookNewChapterStore.getInstance().addBookId(this.bookId2);
        }
    }

    /**
     * 缓存章节.
     * 
     * @param data
     *            章节内容数据。
     * @param pid
     *            章节id。
     */
    protected void saveChapterCache(byte[] data, int bookId, int pid) {
        try {
            if (ChapterStore.getInstance().shouldSave(bookId, pid)) {
                PageCacheFiles.savePage(activity, bookId, pid, data);
                ChapterStore.getInstance().markSaved(bookId, pid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first flag decides anything here. When it is true, ChapterStore is initialised and
     * the book is opened by its numeric bookId2; otherwise nothing happens.
     */
    protected void applyCacheIfReady(boolean first, String url, int pid) {
        if (first) {
            ChapterStore.getInstance().init(getContext());
            int bookId = Integer.parseInt(bookId2);
            ChapterStore.getInstance().openBook(bookId);
        }
    }

    /**
     * Runs after a purchase reply. It resets funId to 4009 and sets buyPending. Unless
     * AppConfig.pageTurnEffect is the vertical-slide mode, loadStatus returns to 1 so the chapter
     * reopens the view. It then broadcasts "broadcast_buy" with the URL.
     */
    protected void handleBuy(String url, String curr, int nextCharge) {
        applyCacheIfReady(isTpbc(url), curr, nextCharge);
        funId = 4009;

        // 封锁翻页
        buyPending = true;

        openBuyDialog(this);

        if (!"上下滑屏".equals(AppConfig.pageTurnEffect))
            loadStatus = 1;

        Intent broadcast_buy = new Intent();
        broadcast_buy.setAction("broadcast_buy");
        broadcast_buy.putExtra("url", url);
        activity.sendBroadcast(broadcast_buy);
    }

    /**
     * Routes a network reply using the URL's isuser, p, funid and iprt parameters. Chapter content
     * (type 20007) may be cached and triggers a queue sort and the purchase follow-up. Other
     * replies to a preload are dropped, and a background reply after loading marks the previous
     * chapter's next link as -1. Only user requests (isuser 1) reach parseContent.
     */
    private void handleDisplay(String url, String content) {
        boolean waitFlagOpen = false;

        LogUtil.log("handleDis:" + url);
        int requestType = UrlParams.getIntParam(url, "isuser");
        int pid = UrlParams.getIntParam(url, "p");
        int funId = UrlParams.getIntParam(url, "funid");
        int bookId = Integer.parseInt(bookId2);
        int tag = UrlParams.getIntParam(url, "iprt");

        LogUtil.log("url:" + url + ",request:" + requestType);

        try {
            JSONObject jsonContent = (new JSONObject(content)).getJSONObject("content");
            int messageType = jsonContent.optInt("type");
            boolean isBookContent = (20007 == messageType);
            int isDownContent = jsonContent.optInt("isDownContent");
            if (isBookContent) {
                // Only replies flagged isDownContent 1 are written to the cache. The whole JSON
                // text is saved as UTF-8.
                if (isDownContent == 1) {
                    saveChapterCache(content.getBytes("UTF-8"), bookId, pid);
                }
                sortRequests();

                if (4010 == funId || 4021 == funId) {
                    handleBuy(url, null, 0);
                }

                // When this returns true, a reader activity was started with this URL and handling
                // stops here.
                if (interceptCallActivity(activity, url)) {
                    LogUtil.log("interceptCallActivity");
                    return;
                }
            } else {
                if (1 == tag) {
                    return;
                }
                // A background reply that is not content, arriving after loading finished, sets
                // the previous chapter's nextChapterMn to -1. For example, a refused pid 8 marks
                // chapter 7, so the next turn from 7 gets charge mode 0 and is not preloaded.
                if (requestType == 0 && loadStatus == 0) {
                    waitFlagOpen = true;
                }
                if (waitFlagOpen) {
                    resetChapterFlag(pid);
                    return;
                }
                // After a purchase-type request that returned something other than content,
                // paramString is rewritten to a plain 4009 URL.
                if (4010 == funId || 4021 == funId) {
                    paramString = withFreeParams(paramString);
                    this.funId = 4009;
                }
            }

            if (requestType == 1) {
                parseContent(content, url);
            }

            // A successful preload chains the next preload from the current reading position.
            if (tag == 1) {
                preloadNext(bookId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            removeRequestByUrl(url);
            if (requestType == 1)
                showNetError();
        }
    }

    /**
     * Returns true when the caller must stop: the activity is not the reader, so the reader is
     * started with the URL. Inside the reader it returns false. When isbookMark is 1 or 3, it
     * first closes the book and switches to screen 1 on the UI thread.
     */
    protected boolean interceptCallActivity(Activity currActivity, String url) {
        boolean intercepted = true;

        if (!(currActivity instanceof BookReadActivity)) {
            BookReadActivity.startReadActivity(currActivity, url);
        } else {
            final BookReadActivity rdActivity = (BookReadActivity) currActivity;
            final int idx = UrlParams.getIntWithDefault(url, "isbookMark", -1);

            boolean isOmitLast = idx == 3 || idx == 1;

            //如果最后一页  则弹出书籍末页
            if (isOmitLast) {
                closeBook();
                loadStatus = 1;
                rdActivity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        rdActivity.switchScreen(1);
                    }
                });
            }
            intercepted = false;
        }

        return intercepted;
    }

    /**
     * Marks chapter pid-1 as having a negative next link. computeNeighbor then reports charge mode
     * 0 for turning forward from it. Nothing happens if that chapter has no stored info.
     */
    protected void resetChapterFlag(int pid) {
        ChapterInfo chapterInfo = chapterInfos.get(pid - 1);
        if (chapterInfo != null)
            chapterInfo.nextChapterMn = -1;
    }

    /**
     * True when the "tpbc" parameter text begins with "1". handleBuy passes the result to
     * applyCacheIfReady.
     */
    protected boolean isTpbc(String url) {
        return UrlParams.getString(url, "tpbc").startsWith("1");
    }

    /**
     * Adds the book to the bookshelf with source 6 only when it is not already there, and updates
     * the flag so this happens once.
     */
    protected void openBuyDialog(ChapterController controller) {
        if (!isOnBookshelf()) {
            BookReadActivity.addToBookshelf(activity, bookId2, bookName, 6);
            setOnBookshelf(true);
        }
    }

    /**
     * Forces funid=4009 and strips auto, vs, tpbc and isbookMark. A later reload from paramString
     * therefore repeats none of the purchase or bookmark behaviour.
     */
    private String withFreeParams(String url) {
        url = UrlParams.appendParam(url, "funid", 4009);
        url = UrlParams.removeParam(url, "auto");
        url = UrlParams.removeParam(url, "vs");
        url = UrlParams.removeParam(url, "tpbc");
        url = UrlParams.removeParam(url, "isbookMark");
        return url;
    }

    /**
     * Updates pageCount from "allTotalChapter" for any reply, and endPosition only when the count
     * is positive. It stores neighbour flags only for content. For example, pid 5 of 20 gives next
     * 2, last 2; pid 20 of 20 gives next 0; pid 1 gives last 0. Malformed JSON is ignored and
     * yields false.
     */
    private boolean applyChapterJson(String content, int pid) {
        boolean isBookContent = false;

        try {
            JSONObject jsonContent = (new JSONObject(content))
                    .getJSONObject("content");
            int messageType = jsonContent.optInt("type");
            ChapterInfo chapterInfo = new ChapterInfo();

            pageCount = jsonContent.optInt("allTotalChapter");
            if (pageCount > 0) {
                endPosition = pageCount;
            }
            freeChapterCount = jsonContent.optInt("freeChapter");
            chapterInfo.nextChapterMn = (pid < pageCount ? 2 : 0);
            chapterInfo.lastChapterMn = (pid == 1 ? 0 : 2);
            isBookContent = (20007 == messageType);
            LogUtil.log("all:" + pageCount + ",free:" + freeChapterCount + ",contnet:0" + ",nextChapterMn:" + chapterInfo.nextChapterMn + ",lastChapterMn:" + chapterInfo.lastChapterMn);
            if (isBookContent)
                chapterInfos.put(pid, chapterInfo);
        } catch (Exception e) {
        }

        return isBookContent;
    }

    /**
     * Posts the toast to the UI thread, so it can be called from network callbacks. Toast failures
     * are printed and swallowed.
     */
    public void showNetError() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String info = activity.getResources().getString(
                        R.string.net_error_tip);
                try {
                    showToast(info, Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void closeBook() {

        if (readEngine != null) {
            loadStatus = 0;
            readEngine.stopReading();
            releaseReadView();
            readEngine = null;
            toast.cancel();
            resume();
            if (requestQueue != null)
                requestQueue.clear();
            System.gc();
        }
    }

    @Override
    public void release() {
        super.release();
        chapterInfos.clear();
        System.gc();
    }

    /**
     * 获取某一章的标题。
     */
    @Override
    public String getTitleAt(int chapterId, int index) {
        // Only chapterId is used. The result is null until that chapter has been parsed after
        // applyChapterJson stored its info.
        ChapterInfo chapterInfo = null;
        if (chapterInfos != null) {
            chapterInfo = chapterInfos.get(chapterId);
        }
        return chapterInfo != null ? chapterInfo.chapterName : null;
    }

    /*
     * 解析成功。
     */
    public void parseContent(String responseString, String orderString) {
        String content = responseString;
        if (content != null) {
            LogUtil.log("onParserDataSuccess:");
            try {
                JSONObject resultObject = new JSONObject(content);
                JSONObject jsonContent;
                if (resultObject.optBoolean("success")) {
                    jsonContent = resultObject.getJSONObject("content");
                    int messageType = jsonContent.optInt("type");
                    boolean isBookContent = (20007 == messageType);
                    if (isBookContent) {
                        DCBookContent bookContentData = new DCBookContent(jsonContent);
                        if (pendingStartWordIndex != -1) {
                            bookContentData.firstPageStartWordIndex = pendingStartWordIndex;
                            pendingStartWordIndex = -1;
                        }
                        final int pid;
                        // The info entry exists only if applyChapterJson ran for this pid first.
                        // Both the cache path and handleRequestResult call it before this point.
                        ChapterInfo chapterInfo = chapterInfos.get(bookContentData.getPid());
                        if (chapterInfo != null) {
                            chapterInfo.chapterName = bookContentData.getpName();
                        }
                        bookName = bookContentData.getBookName();
                        // The stored book name is updated when the server's name differs. bookInfo
                        // is then cleared, so the comparison happens at most once per loadUrl.
                        if (bookName != null && bookName.length() > 0 && bookInfo != null
                                && bookInfo.name.compareTo(bookName) != 0) {
                            BookDatabase.getInstance().updateBookName(bookId2, bookName, bookInfo.source);
                        }
                        bookInfo = null;
                        // 如果有封锁翻页，封锁翻页掉.
                        if (buyPending) {
                            buyPending = false;
                            openBuyDialog(this);
                        }
                        pid = bookContentData.getPid();
                        int isvip_free = bookContentData.getIsvip_free();
                        // Reading ahead is only started for chapters whose isvip_free is 0.
                        if (isvip_free == 0)
                            preloadIfNeeded(bookContentData.getBookId(), pid);
                        // The chapter is not shown when its HTML flag differs from the previous
                        // chapter's. Only a change from plain text to HTML deletes the whole book
                        // cache and reloads the chapter on the UI thread.
                        if (htmlMode != null && htmlMode.booleanValue() != bookContentData.isHtml()) {
                            showToast(readActivity.getString(R.string.controller_10) + "r001"
                                    , Toast.LENGTH_SHORT);
                            if (!htmlMode) {
                                BookshelfManager.getInstance().deleteBookCache(readActivity,
                                        UrlParams.parseInt(bookId2, 0));
                                readActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        reloadChapter();
                                    }
                                });
                            }
                            return;
                        }
                        final Node2 node = buildPageData(bookContentData, bookId);

                        // The engine is touched only on the UI thread. Reading progress is saved
                        // before loading. loadStatus decides whether this is a first load and is
                        // then set to 0.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkHtmlDownload();
                                boolean hasShowReadView = (readView != null);

                                if (!hasShowReadView && 1 == loadStatus) {
                                    showReaderView();
                                }
                                if (readEngine != null) {
                                    ReadProgressStore.getInstance().saveChapter(bookId2, node.getEnd());
                                    readEngine.load(bookId2, node, 1 == loadStatus);
                                    loadStatus = 0;
                                    if (readActivity != null)
                                        readActivity.refreshMenu(false);
                                }
                            }
                        });
                    } else if (!activity.isFinishing()) {
                        handleControlResponse(jsonContent, messageType, orderString);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles non-chapter replies from JSON. Type 30002 becomes a popup page shown on the UI
     * thread. Type 20008 becomes a fee list that opens the payment screen.
     */
    protected void handleControlResponse(JSONObject jsonTab, int messageType,
                                         String requestTab)
            throws JSONException {
        if (null == jsonTab)
            return;
        if (30002 == messageType) {
            final OCPopupPage popupPage = new OCPopupPage(jsonTab);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The popup only appears when ProtocolPageTool returns a view. Fullscreen is
                    // switched off while it shows, and onCancel turns it back on.
                    ProtocolPageView view = ProtocolPageTool.handleControlPage((ReaderDialogHost) activity, popupPage);
                    if (view != null) {
                        ((ReaderDialogHost) activity).showReaderPopupText(ChapterController.this, 0,
                                view, "",
                                popupPage.getTitle(),
                                popupPage.getLstr(),
                                popupPage.getRstr(),
                                popupPage.getLaction(),
                                popupPage.getRaction());
                        SystemUtils.setFullscreen(activity, false);
                    }
                }
            });
        } else if (20008 == messageType) {
            // The fee list carries bookid, p and bookname taken from the request URL, and is kept
            // in extra for the payment flow.
            DCFeeList dcFeeList = new DCFeeList(jsonTab);
            int bookId = UrlParams.getIntParam(requestTab, "bookid");
            String p = UrlParams.getString(requestTab, "p");
            String bookName = UrlParams.getString(requestTab, "bookname");
            dcFeeList.setP(p);
            dcFeeList.setBookId(bookId);
            dcFeeList.setBookName(bookName);
            this.extra = dcFeeList;
            PaymentActivity.launch(activity, dcFeeList);
        } else if ((20008 == messageType) && (feeDialog == null)) {
            this.extra = new DCFeeList(jsonTab);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    feeDialog = new FeeListDialog(activity,
                            R.style.dialog_tran, ChapterController.this);
                    feeDialog.show();
                    SystemUtils.setFullscreen(activity, false);
                }
            });
        }
    }


    @Override
    public void onParserDataSuccess(IControl importantTab) {
        if (importantTab == null)
            return;
        dismissDialog();

        int messageType = importantTab.getType();
        boolean isBookContent = (20007 == messageType);
        if (isBookContent) {
            DCBookContent bookContentData = (DCBookContent) importantTab;
            if (pendingStartWordIndex != -1) {
                bookContentData.firstPageStartWordIndex = pendingStartWordIndex;
                pendingStartWordIndex = -1;
            }
            final int pid;
            ChapterInfo chapterInfo = chapterInfos.get(bookContentData.getPid());
            if (chapterInfo != null) {
                chapterInfo.chapterName = bookContentData.getpName();
            }
            bookName = bookContentData.getBookName();
            if (bookName != null && bookName.length() > 0 && bookInfo != null
                    && bookInfo.name.compareTo(bookName) != 0) {
                BookDatabase.getInstance().updateBookName(bookId2, bookName, bookInfo.source);
            }
            bookInfo = null;
            // 如果有封锁翻页，封锁翻页掉.
            if (buyPending) {
                buyPending = false;
                openBuyDialog(this);
            }
            pid = bookContentData.getPid();
            int isvip_free = bookContentData.getIsvip_free();
            if (isvip_free == 0)
                preloadIfNeeded(bookContentData.getBookId(), pid);
            if (htmlMode != null && htmlMode.booleanValue() != bookContentData.isHtml()) {
                showToast(readActivity.getString(R.string.controller_10) + "r001"
                , Toast.LENGTH_SHORT);
                if (!htmlMode) {
                    BookshelfManager.getInstance().deleteBookCache(readActivity,
                            UrlParams.parseInt(bookId2, 0));
                    readActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reloadChapter();
                        }
                    });
                }
                return;
            }
            final Node2 node = buildPageData(bookContentData, bookId);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkHtmlDownload();
                    boolean hasShowReadView = (readView != null);

                    if (!hasShowReadView && 1 == loadStatus) {
                        showReaderView();
                    }
                    if (readEngine != null) {
                        ReadProgressStore.getInstance().saveChapter(bookId2, node.getEnd());
                        readEngine.load(bookId2, node, 1 == loadStatus);
                        loadStatus = 0;
                        if (readActivity != null)
                            readActivity.refreshMenu(false);
                    }
                }
            });
        } else if (!activity.isFinishing()) {
            handleControlPage(importantTab, messageType);
        }
    }

    /**
     * Handles a parsed IControl the same way as handleControlResponse. For type 20008 the object
     * is cast to DCFeeList and passed on without URL fields added.
     */
    protected void handleControlPage(IControl importantTab, int messageType) {
        if (30002 == messageType) {
            final OCPopupPage popupPage = (OCPopupPage) importantTab;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProtocolPageView view = ProtocolPageTool.handleControlPage((ReaderDialogHost) activity, popupPage);
                    if (view != null) {
                        ((ReaderDialogHost) activity).showReaderPopupText(ChapterController.this, 0,
                                view, "",
                                popupPage.getTitle(),
                                popupPage.getLstr(),
                                popupPage.getRstr(),
                                popupPage.getLaction(),
                                popupPage.getRaction());
                        SystemUtils.setFullscreen(activity, false);
                    }
                }
            });
        } else if (20008 == messageType) {
            this.extra = importantTab;
            PaymentActivity.launch(activity, (DCFeeList) importantTab);
        } else if ((20008 == messageType) && (feeDialog == null)) {
            this.extra = importantTab;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    feeDialog = new FeeListDialog(activity,
                            R.style.dialog_tran, ChapterController.this);
                    feeDialog.show();
                    SystemUtils.setFullscreen(activity, false);
                }
            });
        }
    }

    /**
     * How many chapters ahead preloadIfNeeded may reach while the next missing chapter is still
     * within the free range.
     */
    private static final int PRELOAD_REMAIN_CHAPTERS = 10;

    /**
     * 预加载当前章节之后的下一章。
     *
     * @param bookId
     *            书籍id。
     */
    protected void preloadNext(int bookId) {
        preloadIfNeeded(bookId, Integer.valueOf(getCurSegmentInfo()).intValue());
    }

    /**
     * 预加载下一章。
     *
     * @param bookId
     *            书籍id。
     * @param pid
     *            当前章节。
     */
    protected void preloadIfNeeded(int bookId, int pid) {
        int nextPid = findNextMissingPid(bookId, pid);
        int remains = nextPid - pid;
        int targetChapters = (nextPid > freeChapterCount) ? 1 : PRELOAD_REMAIN_CHAPTERS;
        if (remains <= targetChapters && nextPid <= pageCount) {
            String url = UrlParams.appendParam(UrlParams.buildUrl(4009), "bookid", bookId);
            url = UrlParams.appendParam(url, "p", nextPid);
            url = UrlParams.appendParam(url, "isuser", 0);
            url = UrlParams.appendParam(url, "iprt", 1);
            requestChapter(url, null, null);
        }
    }

    /**
     * Walks upward from startPid+1 until a pid has no cache path or no file. The loop runs once
     * per consecutive cached chapter.
     */
    private int findNextMissingPid(int bookId, int startPid) {
        int pid = startPid + 1;
        while (true) {
            String cachePath = PageCacheFiles.getPagePath(activity, bookId, pid);
            if (cachePath == null)
                return pid;
            File cacheFile = new File(cachePath);
            if (!cacheFile.exists())
                return pid;
            pid = pid + 1;
        }
    }

    /**
     * 初始化排版引擎。
     */
    private void initLoader() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initReadEngine();
                final ReadPageView readView = new ReadPageView(activity, ChapterController.this);
                if (readEngine == null) {
                    CrashReport.postCatchedException(new NullPointerException(ChapterController.class.getSimpleName() + "::mGReaderControl == null at line 986"));
                } else {
                    readEngine.setView(readView.getChildAt(0));
                    ChapterController.this.readView = readView;
                }
            }
        });
    }

    /**
     * Returns null when the parameter is missing, empty or not an integer. Callers use null as
     * "not given".
     */
    private Integer parseIntParam(String url, String name) {
        Integer result = null;
        String value = UrlParams.getString(url, name);
        if (value != null && value.length() > 0) {
            try {
                result = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 展示阅读界面。
     */
    private void showReaderView() {
        if (readView == null) {
            initLoader();
        } else {
            // 因为readview可复用，所以每次需要reset
            ThemeStyle readStyle = MeasureTool.getInstance().getPageConfig();
            readView.apply(activity, readStyle);
        }
        readEngine.setView(readView.getChildAt(0));
        attachReadView();
    }

    /**
     * Linear scan returning the first request with this pid, or null.
     */
    private PendingRequest findRequestByPid(int pid) {
        PendingRequest request = null;
        for (PendingRequest pendingRequest : requestQueue) {
            if (pendingRequest.pid == pid) {
                request = pendingRequest;
                break;
            }
        }

        return request;
    }

    /**
     * 排序请求。
     */
    protected void sortRequests() {
        Comparator<PendingRequest> comparator = new Comparator<PendingRequest>() {
            @Override
            public int compare(PendingRequest lhs, PendingRequest rhs) {
                int result;
                if (lhs.pid > rhs.pid)
                    result = 1;
                else if (lhs.pid < rhs.pid)
                    result = -1;
                else
                    result = 0;
                return result;
            }
        };
        try {
            Collections.sort(requestQueue, comparator);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求章节的url。
     *
     * @param url
     *            请求的url。
     */
    protected void requestChapter(String url, String[] extraName, String[] extraValue) {
        if (url == null || url.length() == 0)
            return;

        int pid = UrlParams.getIntParam(url, "p");
        if (pid < 0)
            return;

        PendingRequest pendingRequest = findRequestByPid(pid);
        int requestType = UrlParams.getIntParam(url, "isuser");
        if (pendingRequest != null) { // 该章节的请求已经存在队列中
            if (1 == requestType && !loadFromCache(url, pid)) {
                pendingRequest = new PendingRequest();
                pendingRequest.url = url;
                pendingRequest.pid = pid == 0 ? 1 : pid;
                enqueueRequest(pendingRequest);
                fetchChapterOverNetwork(url, extraName, extraValue);
            }
        } else if (!loadFromCache(url, pid)) {
            pendingRequest = new PendingRequest();
            pendingRequest.url = url;
            pendingRequest.pid = pid == 0 ? 1 : pid;
            enqueueRequest(pendingRequest);
            fetchChapterOverNetwork(url, extraName, extraValue);
        }
    }

    /**
     * Keeps the queue a contiguous pid run of at most 10. For example, with [4,5,6]: 7 is
     * appended, 3 is put at the head, and 9 clears the queue to [9]. At size 10 the far end is
     * dropped first. A pid already present only gets its url replaced.
     */
    private void enqueueRequest(PendingRequest pendingRequest) {
        if (pendingRequest == null)
            return;

        if (pendingRequest.pid == 1) {
        }

        int size = requestQueue.size();
        if (size == 0) {
            requestQueue.add(pendingRequest);
        } else {
            int i = 0;
            for (; i < size; i++) {
                PendingRequest pr = requestQueue.get(i);
                if (pendingRequest.pid == pr.pid) {
                    pr.url = pendingRequest.url;
                    return;
                }
            }

            PendingRequest p1 = requestQueue.get(0);
            PendingRequest p2 = requestQueue.get(size - 1);
            if (pendingRequest.pid == p2.pid + 1) {
                // 追加一个在队尾。
                if (size >= 10) {
                    requestQueue.remove(0);
                }
                requestQueue.add(pendingRequest);
            } else if (pendingRequest.pid == p1.pid - 1) {
                // 追加一个在队头。
                if (size >= 10) {
                    requestQueue.remove(size - 1);
                }

                requestQueue.add(0, pendingRequest);
            } else {
                requestQueue.clear();
                requestQueue.add(0, pendingRequest);
            }
        }
    }

    /**
     * 从本地缓存加载章节。
     *
     * @param url
     *            请求的url。
     */
    private boolean loadFromCache(String url, int pid) {
        LogUtil.log("loadFromCache:" + url);
        int bookId = 0;
        try {
            // Falls back to the URL's bookid when bookId2 is not numeric.
            bookId = Integer.valueOf(bookId2);
        } catch (Exception e) {
            e.printStackTrace();
            bookId = UrlParams.getIntParam(url, "bookid");
        }
        DataInputStream dis = null;
        int funId = UrlParams.getIntParam(url, "funid");
        int buyall = UrlParams.getIntParam(url, "buyall");
        if (funId != 4021 && buyall != 1)
            dis = openCachedStream(bookName, bookId, pid);
        if (dis != null) {
            String content = null;
            try {
                PacketWriter pw = new PacketWriter();
                int b;
                while ((b = dis.read()) != -1) {
                    pw.writeByte(b);
                }
                content = new String(pw.toByteArray(), "UTF-8");
                pw.close();

                Boolean flag = StringUtils.isInvalid(content);
                LogUtil.log("flag:" + flag);
                LogUtil.log("bookcontent>>>" + content);
                if (flag) {
                    return false;
                }
            } catch (Exception e) {
                PageCacheFiles.deletePageWithLog(activity, bookId, pid);
                e.printStackTrace();
                return false;
            }

            // When this starts the reader activity with the URL, the chapter is treated as
            // handled.
            if (interceptCallActivity(activity, url)) {
                return true;
            }
            paramString = withFreeParams(paramString);

            final String chapterContent = content;
            final int cachedBookId = bookId;
            final int chapterPid = pid;
            final String chapterUrl = url;
            // Posted to the main looper so the engine is used there. applyChapterJson runs before
            // parseContent so chapterInfos holds this pid's entry when the title is filled in.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (chapterContent != null) {
                        applyChapterJson(chapterContent, chapterPid);
                        parseContent(chapterContent, chapterUrl);
                    } else {
                        PageCacheFiles.deletePage(activity, cachedBookId, chapterPid);
                        requestChapter(chapterUrl, null, null);
                    }
                }
            });
            return true;
        }
        return false;
    }
    
    /**
     * Returns null when there is no cache path, when AppConfig.qrCodeUrl is null, or when the file
     * is missing. Otherwise it reads the file in 10 KB chunks and runs the bytes through
     * ByteXorUtil.xorString keyed by qrCodeUrl. The result is an in-memory stream, so the file is
     * closed before returning.
     */
    public DataInputStream openCachedStream(String bookName, int bookId, int pid) {
        DataInputStream pis = null;
        String path = PageCacheFiles.getPagePath(activity, bookId, pid);
        if (path == null || AppConfig.qrCodeUrl == null)
            return null;
        File cacheFile = new File(path);
        PacketWriter pw = new PacketWriter();
        if (cacheFile.exists()) {
            FileInputStream fis = null;
            DataInputStream dis = null;
            try {
                fis = new FileInputStream(cacheFile);
                dis = new DataInputStream(fis);
                int b;
                byte[] bb = new byte[10240];
                try {
                    while ((b = dis.read(bb)) != -1) {
                        pw.write(bb, 0, b);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                byte[] bytes = pw.toByteArray();
                byte[] result = ByteXorUtil.xorString(bytes, AppConfig.qrCodeUrl);
                ByteArrayInputStream bis = new ByteArrayInputStream(result);
                pis = new DataInputStream(bis);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                pis = null;
            } finally {
                try {
                    if (dis != null)
                        dis.close();
                    if (pw != null)
                        pw.close();
                    if (fis != null)
                        fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return pis;
    }

    /**
     * 从网络请求章节。
     *
     * @param url
     *            请求的url。
     */
    private void fetchChapterOverNetwork(String url, String[] extraName, String[] extraValue) {
        LogUtil.log("url:" + url);
        int funid = UrlParams.getIntParam(url, "funid");
        String bookid = UrlParams.getString(url, "bookid");
        String pid = UrlParams.getString(url, "p");
        String buyStat = UrlParams.getString(url, "buyStat");

        String orderId = null;
        // 获取订单ID
        if (!TextUtils.isEmpty(buyStat)) {
            // The order id is the text after the first underscore, so "x_42" gives "42". Text
            // without an underscore throws an index error, which is caught, leaving orderId null.
            try {
                String[] buyStatArr = buyStat.split("_");
                orderId = buyStatArr[1];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (funid == 4010) {
            if (orderId != null) {
                HashMap params = RequestImpl.buildBaseRemoveToken();
                params.put("token", Md5Util.getInstance().md5Hex(bookId2 + pid + orderId + AppInfo.appKey + AppInfo.appSecret + "SIGN_SALT"));

                final String finalUrl = url;
                requestApi.loadOrderPay(AppConfig.getBuglyUid(), bookid, pid, 3, orderId, params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                    @Override public void accept(String data) throws Exception {
                        dismissDialog();
                        handleRequestResult(data, finalUrl);
                    }
                }, new Consumer<Throwable>() {
                    // On failure the request is dropped from the queue so the chapter can be
                    // requested again, and the error message is shown.
                    @Override public void accept(Throwable e) throws Exception {
                        dismissDialog();
                        removeRequestByUrl(finalUrl);
                        showToast(e.getMessage(), Toast.LENGTH_SHORT);
                    }
                });

            }
        } else {
            HashMap params = RequestImpl.buildBaseRemoveToken();
            params.put("token", Md5Util.getInstance().md5Hex(bookId2 + pid + AppInfo.appKey + AppInfo.appSecret + "SIGN_SALT"));

            final String finalUrl = url;
            requestApi.loadContent(AppConfig.getBuglyUid(), bookid, pid, AppConfig.clientType, params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String data) throws Exception {
                    dismissDialog();
                    handleRequestResult(data, finalUrl);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) throws Exception {
                    dismissDialog();
                    removeRequestByUrl(finalUrl);
                    showToast(e.getMessage(), Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * Removes the first queued request whose url equals this string exactly.
     */
    protected void removeRequestByUrl(String url) {
        if (requestQueue == null || url == null || url.length() == 0)
            return;

        int size = requestQueue.size();
        for (int i = 0; i < size; i++) {
            PendingRequest pendingRequest = requestQueue.get(i);
            if (pendingRequest.url.equals(url)) {
                requestQueue.remove(pendingRequest);
                return;
            }
        }
    }

    /**
     * Removes the first queued request with this pid.
     */
    protected void removeRequestByPid(int pid) {
        if (requestQueue == null)
            return;

        int size = requestQueue.size();
        for (int i = 0; i < size; i++) {
            PendingRequest pendingRequest = requestQueue.get(i);
            if (pendingRequest.pid == pid) {
                requestQueue.remove(pendingRequest);
                return;
            }
        }
    }

    /**
     * 获取前一章pid和后一章pid。
     *
     * @param currPid
     *            当前章节。
     * @param isNext
     *            是否去下一章。
     * @return 目标章节的pid和收费状态。
     */
    private int[] computeNeighbor(int currPid, boolean isNext) {
        ChapterInfo chapterInfo;
        int result2 = 1; // 1：为免费， 0：加密
        int _pid = -1;
        int lastChapterMn = 0;
        int nextChapterMn = 0;
        chapterInfo = chapterInfos.get(currPid);

        if (chapterInfo != null) {
            lastChapterMn = chapterInfo.lastChapterMn;
            nextChapterMn = chapterInfo.nextChapterMn;
        }

        if (isNext) {
            if (nextChapterMn > 0) {
                _pid = currPid + 1;
                result2 = 1;
            } else if (nextChapterMn == 0) {
                _pid = currPid + 1;
                result2 = 0;
            } else if (nextChapterMn < 0) {
                _pid = currPid + 1;
                result2 = 0;
            }
        } else {
            if (lastChapterMn > 0) {
                _pid = currPid - 1;
                result2 = 1;
            } else if (lastChapterMn == 0) {
                _pid = currPid - 1;
                result2 = 1;
            } else if (lastChapterMn < 0) {
                _pid = currPid - 1;
                result2 = 0;
            }
        }

        return new int[] {_pid, result2};
    }

    /**
     * Binds cacheHelper to this controller and installs it as the engine's source and this as its
     * callback. The useSecondaryQueue flag is set false before getInstance.
     */
    private void initReadEngine() {
        cacheHelper.bind(this);
        ReaderControl.useSecondaryQueue = false;
        readEngine = ReaderControl.getInstance();
        readEngine.setSource(cacheHelper);
        readEngine.setCallback(this);
    }

    @Override
    public void onResponse(ApiRequest2 request, final HttpResponse response) {
        String url = null;
        if (response.getStatusLine().getStatusCode() != 200) {
            onError(request);
            return;
        } else {
            DataInputStream dis = null;
            try {
                int contentLength = (int) response.getEntity().getContentLength();
                dis = new DataInputStream(response.getEntity().getContent());
            } catch (Exception e) {
                e.printStackTrace();
                onError(request);
                return;
            }
            url = request.getUrl();
            UrlParams.getIntParam(url, "p");

            int requestType = UrlParams.getIntParam(url, "isuser");

            final byte[] result = null;
            boolean waitFlagOpen = false;
            int pid = UrlParams.getIntParam(url, "p");
            if (pid > pageCount && pageCount > 0) {

                showToast(activity.getResources().getString(R.string.lastChptrAlready), Toast.LENGTH_SHORT);
                stopAutoRead();
                if (AppConfig.startGetDataTask.isShowReadEndingRec())
                    openReadEnding(bookId2);
                waitFlagOpen = true;
            } else {
                if (result == null && requestType == 1) { // 连不上服务器
                    onError(request);
                }
            }

            if (pid == pageCount && AppConfig.startGetDataTask.isShowReadEndingRec()) {
                showReadEndingRecommend(bookId2);
            }
            if (waitFlagOpen || result == null) {
                removeRequestByUrl(url);
                dismissDialog();
            }
        }
    }

    @Override
    public void onComplete(ApiRequest2 request) {
    }

    @Override
    public void onError(ApiRequest2 request) {
        dismissDialog();
        if (request != null)
            removeRequestByUrl(request.getUrl());
        String url = request.getUrl();
        if (UrlParams.getIntParam(url, "isuser") == 1) {
            showNetError();
        }
    }

    @Override
    public void onNoNetwork(ApiRequest2 request) {
        onError(request);
    }

    /**
     * applyChapterJson runs first so the check below uses this reply's pageCount. For example,
     * with 30 chapters: pid 31 shows the last-chapter toast, stops auto-read and is not displayed.
     * pid 30 is displayed and also fetches the ending recommendation.
     */
    private void handleRequestResult(String content, String url) {
        boolean waitFlagOpen = false;
        int pid = UrlParams.getIntParam(url, "p");
        int requestType = UrlParams.getIntParam(url, "isuser");

        applyChapterJson(content, pid);

        pid = UrlParams.getIntParam(url, "p");
        if (pid > pageCount && pageCount > 0) {
            showToast(activity.getResources().getString(R.string.lastChptrAlready), Toast.LENGTH_SHORT);
            waitFlagOpen = true;
            stopAutoRead();
            if (AppConfig.startGetDataTask.isShowReadEndingRec())
                openReadEnding(bookId2);
        }
        if (pid == pageCount && AppConfig.startGetDataTask.isShowReadEndingRec()) {
            showReadEndingRecommend(bookId2);
        }
        if (!waitFlagOpen && content != null) {
            handleDisplay(url, content);
        } else {
            removeRequestByUrl(url);
            dismissDialog();
        }

    }

    @Override
    public void onParserStart() {
    }

    @Override
    public void onParserFinish() {
    }

    /*
     * 生成Node数据。
     */
    private Node2 buildPageData(DCBookContent importantTab, int _bookPK) {
        Node2 node = new Node2();
        node.setStart(_bookPK);
        node.setEnd(importantTab.getPid());
        node.setLength(0);
        node.name = importantTab.getpName();
        node.order = importantTab.firstPageStartWordIndex;
        if (node.order == -1)
            node.order = 0;
        node.level = 0;
        if (importantTab.isHtml() || (PageRenderer.debugDraw && importantTab.getBookId() == 224275)) {
            htmlMode = true;
            node.type = 5;
            node.data = HtmlParser.loadContent(activity, importantTab.getContent(), importantTab.getBookId(), importantTab.getPid());
            Object[] objs = (Object[]) node.data;
            List<String> pics = (List<String>) objs[0];
            // An empty first list from HtmlParser shows a toast naming the chapter and deletes its
            // cache file, so the next request fetches it again.
            if (pics.size() == 0) {
                showToast(activity.getString(R.string.controller_11) +
                                importantTab.getPid() + activity.getString(R.string.controller_12)
                        , Toast.LENGTH_SHORT);
                PageCacheFiles.deletePage(activity, Integer.valueOf(bookId2), importantTab.getPid());
            }
            List<String> imgs = (List<String>) objs[2];
            preloadImages(imgs);
        } else {
            htmlMode = false;
            node.type = 1;
            node.data = importantTab.getContent();
        }
        return node;
    }

    /**
     * Each image URL is loaded into AppConfig.coverCacheDir ahead of display. A null or empty list
     * does nothing.
     */
    private void preloadImages(List<String> imgs) {
        if (imgs != null && imgs.size() != 0) {
            for (String url : imgs)
                ImageLoader.getInstance().loadBitmap(AppConfig.coverCacheDir, url, null, false, true);
        }
    }

    @Override
    public byte getPageMode() {
        return 4;
    }

    @Override
    public int getFlipMode() {
        return 1;
    }

    @Override
    public String getBookNameOrDefault() {
        return bookName;
    }

    @Override
    public String getBookIdString() {
        return bookId2;
    }

    @Override
    public boolean isSpecialMode() {

        if (AppConfig.needPluginUpdate) {
            onPause();
            final UpdateDialog dialog = new UpdateDialog(getContext(),
                    R.string.existread, R.string.GOVirtual_tips_speed_up);
            dialog.setListener(new UpdateDialog.UpdateCallback() {

                @Override
                public void onCancel() { // 关闭 稍后操作
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                    activity.finish();
                }

                @Override
                public void onConfirm() { // 立即更新
                    PluginUpdater updater = new PluginUpdater();
                    updater.installLatestPlugin(getContext());
                }

            });
            dialog.show();
            return true;
        }
        else if (this.readView != null && !isOnBookshelf()) {
            onPause();
            ((ReaderDialogHost) activity).showPopupMenu(-2043, null, R.string.add_to_bs,
                    R.string.tip_title, R.string.add_to_bs_btn, R.string.existread, "", "",
                    true);
            return true;

        }
        return false;
    }

    @Override
    public void onParserFailure(byte result) {
        if (failedPid > 0) {
            PageCacheFiles.deletePage(activity, Integer.valueOf(bookId2), failedPid);
            removeRequestByPid(failedPid);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        if (activity instanceof BookReadActivity)
            SystemUtils.setFullscreen(activity, true);
        if (feeDialog == dialog) {
            feeDialog = null;
        }

    }

    /**
     * Opens the ending screen with the book type flag set to true and the book id as text.
     */
    protected void openReadEnding(String bookId) {
        Intent intent = new Intent();
        intent.putExtra(ReadeEndingActivity.bookTypeKey, true);
        intent.putExtra(ReadeEndingActivity.bookIdKey, bookId);
        intent.setClass(activity, ReadeEndingActivity.class);
        activity.startActivity(intent);
    }

    protected void showReadEndingRecommend(String bookId) {
        ReadeEndingActivity.requestByBookId(bookId);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public Object extractCode(String type) {
        if (FeeListDialog.TAG.equals(type)) {
            return getReadActivity();
        }
        return null;
    }

    @Override
    public void onSmsReceived(DialogInterface dialog,
                              int buttonId, int result, String url) {
        dialog.cancel();
        if (url == null || url.length() <= 0)
            return;

        if (ProtocolConstants.isNetReadPage(UrlParams.getIntParam(url, "funid"))) {
            String currUrl = UrlParams.appendParam(url, "iprt", 0);
            currUrl = UrlParams.appendParam(currUrl, "isuser", 1);
            if (activity instanceof BookReadActivity) {
                activity.showDialog(69911);
                if (((BookReadActivity) activity).getCurScreen() != 1)
                    currUrl = UrlParams.appendParam(currUrl, "isbookMark", 3);
                loadUrl(currUrl, null, null);
            } else
                BookReadActivity.openReadUrl(activity, currUrl);

        } else {
            ProtocolPageTool.handleServerOrder((ReaderDialogHost) activity, dialog, url, 0);
        }

    }

    @Override
    public boolean isRecycle() {
        if (activity != null && activity instanceof BookReadActivity) {
            return activity.isFinishing();
        } else {
            return activity == null ? true : false;
        }
    }

    @Override
    public boolean isHtml() {
        LogUtil.log("isHtml true");
        return htmlMode != null ? htmlMode.booleanValue() : false;
    }

    @Override
    public void reloadChapter() {
        closeBook();
        readActivity.switchUrl(paramString);
    }
}
