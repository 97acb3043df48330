/*
 * Drives the reading of a local book file. loadUrl parses the book URL, picks a start position
 * from the URL or the stored book record, and starts the shared ReaderControl with this object as
 * its callback. refresh then builds a ReadPageView on the UI thread, hands its first child to the
 * engine and puts it in the activity's container. Engine callbacks save progress and bookmarks to
 * BookDatabase and turn status codes into toasts that are not repeated, while auto-read callbacks
 * turn pages and change the screen timeout. closeBook and release tear down the view and the
 * engine, and most view work is posted to the main thread.
 */
package com.jb.reader2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.ReaderDialogHost;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.bookrecord.BookRecord;
import com.norrobex.bookshelf.BookshelfManager;
import com.norrobex.prefs.LocalSettings;
import com.norrobex.readending.ReadeEndingActivity;
import com.norrobex.readpage.BookReadActivity;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.ToastUtils;
import com.norrobex.util.UrlParams;
import com.jb.autoread.AutoReadListener;
import com.jb.autoread.AutoReadController;
import com.jb.reader3.PageHost;
import com.jb.kdbook.R;
import com.jb.cache.ReadPageView;
import com.jb.bookmark.model.Chapter;
import com.jb.bookmark.model.Node2;
import com.jb.bookmark.model.SearchOptions;
import com.jb.reader.ReaderControl;
import com.jb.theme.ThemeCallback;
import com.jb.theme.ThemeStyle;
import com.jb.util.UiConstants;
import jb.activity.mbook.utils.LogUtil;

import java.io.File;

public class LocalReadController implements AutoReadListener, PageHost {

    /**
     * Set from ReaderControl.getInstance() in loadUrl and nulled in closeBook, so a null value
     * means no book is open; most methods check it before use.
     */
    protected ReaderControl readEngine;

    protected Activity activity;

    /**
     * Created lazily in refresh and cleared in releaseReadView; isReady reports whether it exists.
     */
    protected ReadPageView readView = null;

    protected int bookId = 0;

    /**
     * Bound to the main looper, so the delayed toast-state reset runs on the UI thread whatever
     * thread showToast is called from.
     */
    protected Handler uiHandler = new Handler(Looper.getMainLooper());

    public static double SCALE_RATIO = 0.333;

    public int pageCount = 0;

    public boolean loaded = false;

    public int startPosition = -1;

    public int endPosition = -1;

    private String filePath = null;

    private int bookType = 0;

    protected String bookName;

    protected BookReadActivity readActivity = null;

    /**
     * Holds the URL the controller was built with, then the URL last passed to loadUrl;
     * reloadChapter reopens the book from it.
     */
    protected String paramString = null;
    
    protected String pendingTitle = null;

    /**
     * One toast is reused for every message, so a new text replaces the current one instead of
     * queueing another toast.
     */
    protected Toast toast;
    /**
     * The text last shown, compared in showToast to skip repeating the same message while it is
     * still visible.
     */
    private CharSequence toastText;
    
    protected byte flag;

    // 1 while a toast is showing, 0 otherwise
    private byte toastState;

    protected int funId = 0;

    protected String title = null;

    private boolean onBookshelf = false;
    
    protected Object extra;
    
    protected String pageText = "";
    
    private int scrollOffset = 0;

    /**
     * Reads "funid" and "titl" from the parameter string only when it is non-null, and creates the
     * shared toast with empty text.
     */
    public LocalReadController(Activity context, BookReadActivity readActivity,
            String paramString) {
        this.readActivity = readActivity;
        this.activity = context;
        this.paramString = paramString;
        if (paramString != null) {
            funId = UrlParams.getIntParam(paramString, "funid");
            title = UrlParams.getString(paramString, "titl");
        }
        flag = 0;
        toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
        onBookshelf = true;
    }

    @Override
    public void onPageUpdated(Node2 segment, boolean isNext,
            boolean showTip, boolean isPreload) {
    }

    @Override
    public Chapter loadChapter(int bookId) {
        return BookDatabase.getInstance().findBookDetail(bookId);
    }

    public boolean isOnBookshelf() {
        return onBookshelf;
    }

    public void setOnBookshelf(boolean onBookshelf) {
        this.onBookshelf = onBookshelf;
    }
    

    /**
     * @desc 设置进度
     */
    public void setProgress(int progress) {
        if(readEngine != null){
            readEngine.seekProgress(progress / 10000.0F);
        }
    }
    
    /**
     * The activity is cast to ReaderDialogHost, so it must implement that interface. The dialog
     * with id 69911 is shown on the UI thread only when the activity is not finishing and the host
     * reports that id as not enabled.
     */
    protected void showDialogOnce() {
        if (!activity.isFinishing()) {
            if (!((ReaderDialogHost) activity)
                    .isPageEnabled(69911)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showDialog(69911);
                    }
                });
            }
        }
    }

    /**
     * Posted to the UI thread, so it may be called from engine callbacks on other threads;
     * closeBook reaches it through resume.
     */
    protected void dismissDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ReaderDialogHost) activity).cancelDialog(
                        69911);
            }
        });
    }

    @Override
    public boolean addBookmark() {
        if(readEngine == null)
            return false;
        return readEngine.addBookmark();
    }

    @Override
    public boolean handlePageKey(int keyCode) {
        boolean res = false;
        // Keys turn pages only when the view exists and the menu is neither opened nor visible.
        // Volume-down and D-pad-down go forward; any other key code goes back. The method returns
        // true only when a page was turned.
        if ((readView != null && !readActivity.openMenu() && !readActivity
                .isMenuVisible())) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                    || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                readView.nextPage();
            } else {
                readView.previousPage();
            }
            res = true;
        }
        return res;
    }

    @Override
    public void saveRecord(int bookId, int chapterId, int charIndex, String text, float percent, int segmentId) {
        // The read position is written first. The bookshelf upload flag is set only when the page
        // mode is not 7 and the book id is on the shelf; getPageMode returns 7 in this class, so
        // that branch runs only where a subclass returns another mode.
        BookDatabase.getInstance().updateReadProgress(bookId,text,chapterId ,charIndex,percent,segmentId);
        BookshelfManager bm = BookshelfManager.getInstance();
        if (getPageMode() != 7) {
            if (bm.containsBookId(UrlParams.parseInt(getBookIdString(), 0))) {
                BookshelfManager.getInstance().setPendingNetUpload(true);
            }
        }
    }

    protected void attachReadView() {
        showReadView();
    }

    private void showReadView() {
        ViewGroup container = readActivity.getContainer();
        // The view is attached only when it has no parent yet, so repeated calls do not add it
        // twice.
        if (readView == null || readView.getParent() == null) {
            int count = container.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = container.getChildAt(i);
                if (view instanceof ReadPageView) {
                    // After each removal the later children shift down by one, so count and i are
                    // both decremented to recheck the same index.
                    container.removeView(view);
                    count--;
                    i--;
                }
            }
            readView.setVisibility(View.VISIBLE);
            // Index 0 places the page view first in drawing order, beneath the container's other
            // children such as menus.
            container.addView(readView, 0);
        }
    }

    /**
     * desc 刷新阅读页面,重新get READ PAGE VIEW
     */
    @Override
    public void refresh() {
        // Does nothing while no book is open. The page view is built once: orientation is set
        // first through checkHtmlDownload, then the engine draws into the view's first child. The
        // reader view is re-initialised and the engine state re-posted on every call.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (readEngine != null) {
                    if (readView == null) {
                        checkHtmlDownload();
                        ReadPageView view = new ReadPageView(activity,
                                 LocalReadController.this);
                        readView = view;
                        readEngine.setView(readView
                                .getChildAt(0));
                        attachReadView();
                    }
                    readActivity.getReaderView().init(
                            getFlipMode(), getBookIdString(),
                            bookId, bookName);
                    ReaderControl.getInstance().postCurrentState();
                }
            }
        });
    }

    @Override
    public void resume() {
        dismissDialog();
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void setPosition(int cmd, int status) {
        showState(status);
    }

    @Override
    public void notifyEvent(int handleType, int status,
            Object... descriptor) {
        showState(status);
    }

    @Override
    public long addRecord(int bookId, int chapterId, int charIndex,
            String text, float pecent, int segmentId) {
        // A bookmark is inserted only when the current chapter data does not already contain this
        // book, chapter, segment and character position; otherwise a "bookmark exists" toast
        // appears. The return value is -1 in both cases.
        boolean exist = false;
        if (readEngine != null) {
            Chapter chapter = readEngine.getChapterData();
            if (chapter != null) {
                exist = chapter.containsSegment(bookId, chapterId, segmentId, charIndex);
            }
        }

        if (!exist) {
            BookDatabase.getInstance().insertBookmark(bookId, chapterId, segmentId, charIndex, 
                    pecent, text);
        } else {
            Toast.makeText(getContext(), R.string.bookmarkExist,
                    Toast.LENGTH_SHORT).show();
        }
        return -1;
    }

    @Override
    public Bitmap loadBitmap(int what) {
        Resources res = activity.getResources();
        BitmapDrawable bmpDraw = null;
        // Only the value 0 maps to a drawable; any other value leaves bmpDraw null, so the method
        // returns null.
        switch (what) {
            case 0: {
                bmpDraw = (BitmapDrawable) res.getDrawable(R.drawable.mb_read_bm_tip2_1);
                break;
            }
        }
        if (bmpDraw != null) {
            return bmpDraw.getBitmap();
        }
        return null;
    }

    /**
     * @desc 释放资源
     */
    public void release() {
        // When a book was open, closeBook has already set readView to null, so the release below
        // runs only when no engine was active.
        closeBook();
        if (readView != null) {
            readView.releaseResources();
        }
        System.gc();
    }

    /**
     * @desc 关闭书籍时,销毁阅读引擎.销毁阅读页面
     */
    public void closeBook() {
        // The view is released before the engine stops. Setting readEngine to null makes later
        // calls do nothing, and resume dismisses any open dialog.
        if (readEngine != null) {
            releaseReadView();
            readEngine.stopReading();
            readEngine = null;
            toast.cancel();
            resume();
            System.gc();
        }
    }

    /**
     * @desc 释放当前阅读页面
     */
    protected void releaseReadView() {
        if (readView != null) {
            // Resources are released on the instance returned by ReadPageView.getInstance(), which
            // is looked up separately from the readView field.
            if (ReadPageView.getInstance() != null) {
                ReadPageView.getInstance().releaseResources();
            }
            if (readView instanceof ThemeCallback) {
                readView.refresh();
            }
            readView = null;
        }
    }

    /**
     * @desc 重新加载当前章节
     */
    public void reloadChapter() {
        // The book is closed first, so the activity reloads from the stored URL into a fresh
        // engine session.
        closeBook();
        readActivity.switchUrl(paramString);
    }

    public String getBookNameOrDefault() {
        // Prefers the engine's title while a book is open, and falls back to the cached bookName
        // otherwise.
        return readEngine != null ? readEngine.getBookTitle() : bookName;
    }

    public String getBookIdString() {
        // Turns the numeric id into text, e.g. 42 becomes "42".
        return "" + bookId;
    }

    public int getBookId() {
        return bookId;
    }

    @Override
    public String getTitleAt(int chapterId, int offset) {
        return null;
    }

    @Override
    public String getBookTitle(int mode) {
        // The name is looked up only when missing or empty. When no record exists it is cached as
        // "", which still has length 0, so the lookup runs again on the next call.
        if (bookName == null || bookName.length() == 0) {
            BookRecord bookrecord = BookDatabase.getInstance().findBookById((long) bookId);
            if (bookrecord != null) {
                bookName = bookrecord.name;
            } else {
                bookName = "";
            }
        }
        return bookName;
    }

    public void refreshReadView() {
        if (readView != null) {
            readView.postInvalidate();
        }
    }

    @Override
    public boolean isReady() {
        return readView != null;
    }

    public ReadPageView getReadView() {
        return readView;
    }

    public Object getExtra() {
        return extra;
    }

    public boolean isSpecialMode() {
        return false;
    }

    public BookReadActivity getReadActivity() {
        return readActivity;
    }

    /**
     * @desc 获取阅读页面的引用
     */
    public ReadPageView getReadViewAgain() {
        return readView;
    }

    /**
     * @desc 设置滚动位移
     */
    public void setScrollOffset(int offset, boolean relative) {
        if (relative) {
            scrollOffset += offset;
        } else {
            scrollOffset = offset;
        }
    }

    /**
     * @desc 获取滚动位移
     */
    public int getScrollOffset() {
        return scrollOffset;
    }

    public void onPause() {
        AutoReadController.getInstance().resetProgress(); // the page changed: the bar starts a new cycle
        // Page mode 7 with at least 90% of the book read triggers saveReadEnding; a view at 0.85
        // does not.
        if (getPageMode() == 7 && readView != null
                && readView.getEndPercent() >= 0.9f) {
            saveReadEnding();
        }
        if (readActivity != null) {
            readActivity.onPageChanged();
        }
    }

    /**
     * @desc 设置阅读页面的屏幕方向
     */
    protected boolean checkHtmlDownload() {
        boolean res = false;
        if (isHtml()) {
            SystemUtils.setOrientation(readActivity, 0);
        } else {
            res = SystemUtils.setOrientation(readActivity, AppConfig.readerOrientation);
        }
        return res;
    }

    /**
     * @desc 是否为读 HTML
     */
    public boolean isHtml() {
        // Logs on every call before returning false.
        LogUtil.log("isHtml false");
        return false;
    }

    public boolean isAutoReading() {
        return AutoReadController.getInstance().isAutoReading();
    }

    public boolean isAutoPaused() {
        return AutoReadController.getInstance().isPaused();
    }

    public void addAutoReadListener() {
    	AutoReadController.getInstance().start(this);
    }

    public void removeAutoReadListener() {
    	AutoReadController.getInstance().stop();
    }

    public void stopAutoRead() {
    	AutoReadController.getInstance().stop();
    }

    public void restartAutoRead() {
        // Resumes auto reading only when the shared controller is in the AUTO state; in any other
        // state the call does nothing.
        if (AutoReadController.getInstance().state == AutoReadController.State.AUTO) {
        	AutoReadController.getInstance().resume(this);
        }
    }

    @Override
    public void onAutoReadTick() {
        // Auto reading turns a page only when the view exists and is a ThemeCallback; in every
        // other case auto reading is stopped.
        if (readView != null && readView instanceof ThemeCallback) {
            readView.nextPage();
        } else {
            stopAutoRead();
        }
    }

    @Override
    public void onAutoReadStart(boolean sync) {
        if (sync) {
            ToastUtils.showToastWithGravity(getReadActivity(), getReadActivity().getString(R.string.auto_read_2),
                    Toast.LENGTH_SHORT, Gravity.CENTER);
        }
        // Sets the shared timeout level to 3 for the auto-reading session; onLightRestored and
        // onLightChanged set it back from the "Light" setting.
        UiConstants.screenTimeoutLevel = 3;
        if (readActivity != null) {
            SystemUtils.applyScreenOffTimeoutSetting(readActivity);
        }
    }

    @Override
    public void onAutoReadProgress(int percent) {
    }

    @Override
    public void onAutoReadPause() {
    }

    @Override
    public void onLightRestored() {
    	// Reads the saved "Light" value, defaulting to 1, and applies it only when a read activity
    	// is present.
    	UiConstants.screenTimeoutLevel = LocalSettings.getInstance().getInt("Light", 1);
    	if (readActivity != null) {
            SystemUtils.applyScreenOffTimeoutSetting(readActivity);
        }
    }

    @Override
    public void onLightChanged() {
    	// Unlike onLightRestored, this also shows a centred toast, and it calls getReadActivity()
    	// without a null check.
    	ToastUtils.showToastWithGravity(getReadActivity(), getReadActivity().getString(R.string.auto_read_4),
    			Toast.LENGTH_SHORT, Gravity.CENTER);
    	UiConstants.screenTimeoutLevel = LocalSettings.getInstance().getInt("Light", 1);
        if (readActivity != null) {
            SystemUtils.applyScreenOffTimeoutSetting(readActivity);
        }
    }

    public void loadUrl(String file) {
        Activity act = activity;
        // Without readable external storage the method shows a toast and returns before any field
        // is changed.
        if (!SystemUtils.isExternalStorageReadable()) {
            Toast.makeText(act, act.getString(R.string.sdCardNotExist),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        bookId = UrlParams.getIntParam(file, "bookid");
         filePath = UrlParams.getString(file, "flph");
         bookType = UrlParams.getIntParam(file, "bktp");
        int isBookmark = UrlParams.getIntParam(file, "isbookMark");
         // Missing values get markers: -2 for the percent and -1 for "cid" and "seg", which the
         // start branch below tests for.
         float progress = UrlParams.getFloatWithDefault(file, "percent", -2F);
        int len = UrlParams.getIntWithDefault(file, "cid", -1);
        int start = UrlParams.getIntParam(file, "ciic");
        int seg = UrlParams.getIntWithDefault(file, "seg", -1);

        BookRecord bookrecord = BookDatabase.getInstance().findBookById((long) bookId);
        // When "isbookMark" is 0 and a stored record exists, the record's chapter, character
        // index, segment and progress replace the values from the URL.
        if (isBookmark == 0 && bookrecord != null) {
            len = bookrecord.chapterId;
            start = bookrecord.charIndex;
            seg = bookrecord.segmentId;
            progress = bookrecord.progress;
        }
        
        paramString = file;

        readEngine = ReaderControl.getInstance();
        ReaderControl.useSecondaryQueue = true;
        ReaderControl.getInstance().setCallback(this);
        // The position-based start runs when a chapter or a segment is known, unless the book type
        // is 2 with a given percent and "isbookMark" is not 2. For example, type 2 with cid 5,
        // percent 0.4 and isbookMark 1 starts from the percent.
        if ((len != -1 || seg != -1)
                && !(bookType == 2 && progress != -2F && isBookmark != 2)) {
            ReaderControl.getInstance().startReading(bookId,filePath, bookType, len, start, seg);
        } else {
            ReaderControl.getInstance().startReadingProgress(bookId,filePath, bookType, progress);
        }
        // Any auto reading left over from a previous book is stopped once the new book starts.
        stopAutoRead();
    }

    public byte getPageMode() {
        return 7;
    }
    
    public int getFlipMode() {
        return 0;
    }

    protected String getFileName() {
        // filePath must already be set by loadUrl. "/a/b.txt" gives "b.txt", and a path without a
        // separator is returned whole.
        int pos = filePath.lastIndexOf(File.separator);
        String name;
        if (pos < 0) {
            name = filePath;
        } else {
            name = filePath.substring(pos + 1, filePath.length());
        }
        return name != null ? name : "";
    }

    protected void startReadEnding() {
        // Opens the reading-ending screen with the book type as text and the bare file name,
        // without the directory.
        Intent intent = new Intent();
        intent.putExtra(ReadeEndingActivity.bookTypeKey,
                false);
        intent.putExtra("bktp", "" + bookType);
        intent.putExtra("flname", getFileName());
        intent.setClass(activity, ReadeEndingActivity.class);
        activity.startActivity(intent);
    }

    protected void saveReadEnding() {
        ReadeEndingActivity.requestByNameType(getFileName(), bookType);
    }

    protected void showToast(CharSequence text, int duration) {
        // The toast is shown when none is marked as showing or when the text differs; a different
        // text cancels the current one first. The reset delay is 3500 ms for LENGTH_LONG and 2000
        // ms otherwise, the usual display times of those lengths.
        if (1 != toastState || !text.equals(toastText)) { // a plain toast has no view to read its text from
            if (1 == toastState) {
                toast.cancel();
            }
            toast.setDuration(duration);
            toast.setText(text);
            toastText = text;
            toast.show();
            toastState = 1;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toastState = 0;
                }
            }, duration == Toast.LENGTH_LONG ? 3500 : 2000);
        }
    }

    protected void showState(final int status) {
        final Activity act = activity;
        // Posted to the UI thread because engine callbacks may arrive on other threads. Status
        // codes 0, 1, 2, 3 and 8 each show a string, and any other code is ignored.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (2 == status) {
                    showToast(
                            act.getString(R.string.controller_6),
                            Toast.LENGTH_SHORT);
                } else if (3 == status) {
                    showToast(
                            act.getString(R.string.controller_7),
                            Toast.LENGTH_SHORT);
                    // Status 3 also stops auto reading and opens the ending screen when the data
                    // task's setting allows it.
                    stopAutoRead();
                    if (AppConfig.startGetDataTask.isShowReadEndingRec()) {
                        startReadEnding();
                    }
                } else if (1 == status) {
                    Resources res = act.getResources();
                    showToast(
                            res.getString(R.string.openFileFail),
                            Toast.LENGTH_SHORT);
                } else if (8 == status) {
                    showToast(
                            act.getString(R.string.controller_8),
                            Toast.LENGTH_SHORT);
                } else if (0 == status) {
                    showToast(
                            act.getString(R.string.controller_9),
                            Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * @desc 获取书当前位置的段信息
     */
    public String getCurSegmentInfo() {
        // "1" is returned when no book is open, no page instance exists or the current segment is
        // null.
        String segId = "1";
        ReadPageView readPage = ReadPageView.getInstance();
        if (readEngine != null && readPage != null) {
            Node2 seg = readPage.getCurSegment();
            if (seg == null) {
                return segId;
            }
            // Because && binds tighter than ||, type 2 always tries the chapter lookup, and type 3
            // only does so when the segment end is negative.
            if (bookType == 2 || bookType == 3 && seg.getEnd() < 0) { // a UMD text block: end -1 (a comic page holds its number there)
            	int start = readPage.getFirstLineWordIndex();
            	int id = ReaderControl.getInstance().getHistory().getSource().getChapterIndex(0, start);
            	// A negative chapter index falls through to the segment-based value below.
            	if (id >= 0) {
            		return "" + id;
            	}
            }
            // Uses the segment end when it is zero or more, otherwise the segment length; for
            // example, end -1 with length 12 gives "12".
            segId = seg.getEnd() < 0 ? String.valueOf(seg.getLength()) : String
                    .valueOf(seg.getEnd());
        }
        return segId;
    }
    
    public SearchOptions getCurrentSegment() {
        return (readEngine != null ? readEngine.getCurrentSegment() : null);
    }

    public String getFilePath() {
        return filePath;
    }

    public int getBookType() {
        return bookType;
    }

    /**
     * @desc 更新布局
     */
    public void applyTheme(ThemeStyle style) {
        // The style is applied only when a page view exists; otherwise the call does nothing.
        if (readView != null) {
            readView.apply(activity, style);
        }
    }

}
