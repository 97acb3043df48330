package com.jb.reader2;

import jb.activity.mbook.OnScreen;
import jb.activity.mbook.TestPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import com.jb.kdbook.R;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.readpage.BookReadActivity;
import com.jb.cache.ReadPageView;
import com.jb.pageview.BaseBookView;
import com.jb.text.layout.PageRenderer;
import com.jb.text.layout.TextLine;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import stubs.bookserver.BookServer;

/** Online reading: chapters from the server, the contents, whole-book download, paid chapters, the chapter end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineReadingTest {
    private static ActivityController<BookReadActivity> reader;
    private boolean largeFont;

    @Before public void up() throws Exception {
        TestPhone.start();
        TestPhone.openBooks();
        // a new process: the engine (a singleton) keeps nothing of an earlier test's book, whose database key may recur
        com.jb.reader.ReaderControl.getInstance().stopReading();
        // the contents queue as at a start: a request of an earlier test may have lost its answer when that test ended
        com.jb.dirdownload.DirDownloadManager.instance = null;
    }

    @After public void down() {
        if (reader != null) reader.pause().stop().destroy();
        reader = null;
        com.norrobex.AppConfig.setBuglyUid("");
        // the font size as it was (the first start, which may come in between, scales it to the screen)
        if (largeFont) com.norrobex.AppConfig.setReaderFontSize(com.norrobex.AppConfig.readerFontSize / 2);
        BookServer.stop();
    }

    static boolean waitFor(Callable<Boolean> cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (reader != null) { // a display draws the reader's frames: page and screen animations advance
                android.view.View v = reader.get().getWindow().getDecorView();
                v.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(1, v.getWidth()),
                        Math.max(1, v.getHeight()), android.graphics.Bitmap.Config.ARGB_8888)));
            }
            if (cond.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** The text of the page the reader shows, its lines joined. */
    static String pageText() {
        ReadPageView rpv = ReadPageView.getInstance();
        BaseBookView view = rpv == null ? null : (BaseBookView) rpv.getChildAt(0);
        PageRenderer page = view == null ? null : view.getFirstPage();
        StringBuilder sb = new StringBuilder();
        if (page != null) {
            for (TextLine line : page.getLines()) sb.append(line.getText());
        }
        return sb.toString();
    }

    /** Taps the page at the given share of its width (0.9 next, 0.1 previous) and waits until the page shows the text. */
    static String turnTo(float xShare, String text) throws Exception {
        tap(xShare);
        waitFor(() -> pageText().contains(text), 20000);
        return pageText();
    }

    static void tap(float xShare) {
        android.view.View v = ReadPageView.getInstance().getChildAt(0);
        float x = v.getWidth() * xShare, y = v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Puts the online book on the shelf as the reader's "add to shelf" does, and taps it there. */
    BookReadActivity openFromShelf(int bookId, String name) throws Exception {
        BookDatabase.getInstance().getOrAddBook(bookId, name, stubs.bookserver.Catalogue.coverUrl("127.0.0.1", bookId));
        final BookFragmentActivity shelf = Robolectric.buildActivity(BookFragmentActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) shelf.findViewById(R.id.rv_book_shelf);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        shadowOf(Looper.getMainLooper()).idle();
        rv.getChildAt(0).performClick();
        assertTrue("the chapter request ends in the reader", waitFor(() -> shadowOf(shelf).peekNextStartedActivity() != null, 20000));
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        assertEquals(BookReadActivity.class.getName(), intent.getComponent().getClassName());
        reader = Robolectric.buildActivity(BookReadActivity.class, intent).setup();
        waitFor(() -> !pageText().isEmpty(), 20000);
        return reader.get();
    }

    @Test public void shelfOpensAnOnlineBookAndItsNextChapter() throws Exception {
        openFromShelf(10001, "灯塔街的修表匠");
        String page = pageText();
        assertTrue(page, page.contains("灯塔街的路灯总比别处亮得晚一些"));
        page = turnTo(0.9f, "第二章 发条");
        assertTrue(page, page.contains("表盖打开，里面的发条并没有断"));
        page = turnTo(0.1f, "第一章");
        assertTrue(page, page.contains("灯塔街的路灯总比别处亮得晚一些"));
    }

    /** Taps the middle of the page: the reader's menu shows. */
    void tapMenu() throws Exception {
        tap(0.5f);
        assertTrue("menu shows", waitFor(() -> reader.get().isMenuVisible(), 5000));
    }

    @Test public void contentsListTheServersChaptersAndJumpToOne() throws Exception {
        largeFont = true;
        com.norrobex.AppConfig.setReaderFontSize(com.norrobex.AppConfig.readerFontSize * 2); // a chapter takes some pages
        BookReadActivity a = openFromShelf(10001, "灯塔街的修表匠");
        com.norrobex.bookdir.BookDirectoryAdapter dir = openContents(a, 3);
        assertEquals("第三章 走起来", dir.getItemAt(2).title);
        findList(a.getReaderView()).performItemClick(null, 3, 3);
        String page = waitPage("第三章 走起来");
        assertTrue(page, page.contains("那年码头还在"));
        assertTrue("back on the page", waitFor(() -> a.getCurScreen() == 1, 5000));
        // back tap by tap: the chapter before (the first tap loads it) from its last page to its first, then chapter 1's end
        stubs.bookserver.Catalogue.Book book = stubs.bookserver.Catalogue.load().book(10001);
        String read = "";
        for (int i = 0; i < 10 && !read.startsWith(book.chapter(2).title); i++) read = back() + read;
        assertEquals(book.chapter(2).title + book.chapter(2).text.replace("\n", ""), read);
        page = back();
        assertTrue(page, book.chapter(1).text.replace("\n", "").endsWith(page));
    }

    /** Taps back and waits until the page has turned (a tap while a page moves is not taken). */
    static String back() throws Exception {
        String before = pageText();
        tap(0.1f);
        assertTrue("the page turns", waitFor(() -> !pageText().equals(before), 20000));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        waitFor(() -> false, 300); // frames draw the page's last moves
        return pageText();
    }

    static android.widget.ListView findList(android.view.View v) {
        if (v instanceof android.widget.ListView) return (android.widget.ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.widget.ListView l = findList(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    static String waitPage(String text) throws Exception {
        waitFor(() -> pageText().contains(text), 20000);
        return pageText();
    }

    /** Opens the reader's contents (menu, 目录) and waits for the server's chapter list. */
    com.norrobex.bookdir.BookDirectoryAdapter openContents(BookReadActivity a, int chapters) throws Exception {
        tapMenu();
        a.findViewById(R.id.tvCata).performClick();
        assertTrue(waitFor(() -> a.getCurScreen() == 0, 5000));
        final android.widget.ListView list = findList(a.getReaderView());
        final com.norrobex.bookdir.BookDirectoryAdapter dir = (com.norrobex.bookdir.BookDirectoryAdapter)
                ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertTrue("the contents fill from the server", waitFor(() -> dir.getCount() == chapters
                && dir.getItemAt(chapters - 1).title != null, 20000));
        return dir;
    }

    static android.view.View findText(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View l = findText(g.getChildAt(i), text);
                if (l != null) return l;
            }
        }
        return null;
    }

    static int chapterFiles(java.io.File dir) {
        java.io.File[] files = dir.listFiles(java.io.File::isFile); // the contents pages are kept apart, in d/
        return files == null ? 0 : files.length;
    }

    @Test public void downloadedBookReadsWithTheServerStopped() throws Exception {
        BookReadActivity a = openFromShelf(10005, "青竹剑与小狐狸");
        java.io.File dir = new java.io.File(com.jb.chapter.ChapterLoader.bookDir(10005));
        // what reading kept is cleared first, as the shelf's "clear cache" does
        com.norrobex.bookshelf.BookshelfManager.getInstance().deleteBookCache(a, 10005);
        assertTrue(waitFor(() -> chapterFiles(dir) == 0, 5000));
        openContents(a, 3);
        findText(a.getReaderView(), "下载全本").performClick();
        assertTrue("each chapter is saved", waitFor(() -> chapterFiles(dir) == 3
                && !com.jb.chapter.ChapterManager.getInstance().isBookDownloading(10005), 30000));
        reader.pause().stop().destroy();
        reader = null;
        BookServer.stop();
        String page = openFromShelf(10005, "青竹剑与小狐狸") == null ? "" : pageText();
        assertTrue(page, page.contains("青崖山上的道观只剩一个小道童"));
        page = turnTo(0.9f, "第二章");
        assertTrue(page, page.contains("第二天，松果在厨房门口撒了一圈面粉"));
        page = turnTo(0.9f, "第三章");
        assertTrue(page, page.contains("小狐狸最后还是被抓住了"));
    }

    @Test public void chapterAnsweredWithNoContentIsNotKeptAsRead() throws Exception {
        int port = BookServer.port();
        BookServer.stop(); // a server that answers the chapter with no content
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> { ex.sendResponseHeaders(204, -1); ex.close(); });
        server.start();
        try {
            new java.io.File(com.jb.chapter.ChapterLoader.bookDir(10001), "2").delete();
            com.jb.chapter.ChapterLoader first = new com.jb.chapter.ChapterLoader(10001, 2);
            first.load();
            assertFalse(first.isReady());
            com.jb.chapter.ChapterLoader again = new com.jb.chapter.ChapterLoader(10001, 2);
            again.load();
            assertFalse("a later load takes no empty chapter for a read one", again.isReady());
        } finally {
            server.stop(0);
        }
    }

    @Test public void paidChapterOpensThePurchaseScreenWhereBuyingIsRefusedForWantOfBalance() throws Exception {
        // a user logged in on an earlier run, as the login leaves it (read at start); the server gives balance 0
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
                .putString("UserID", "100001").commit();
        com.norrobex.AppConfig.setBuglyUid("100001");
        BookReadActivity a = openFromShelf(10002, "云海拾星录");
        turnTo(0.9f, "第二章");
        turnTo(0.9f, "第三章"); // the third chapter is paid
        assertTrue("the purchase screen opens", waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 20000));
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(jb.activity.mbook.ui.pay.PaymentActivity.class.getName(), intent.getComponent().getClassName());
        jb.activity.mbook.ui.pay.PaymentActivity pay = Robolectric.buildActivity(
                jb.activity.mbook.ui.pay.PaymentActivity.class, intent).setup().get();
        assertEquals("第三章 星砂集市", ((android.widget.TextView) pay.findViewById(R.id.tv_title_name)).getText().toString());
        OnScreen.check(pay.findViewById(R.id.back_title), "云海拾星录"); // the book, atop the screen
        assertTrue(((android.widget.TextView) pay.findViewById(R.id.tv_to_pay)).getText().toString().contains("15"));
        // the fee options lie below the top bar; they, the count's input and buttons, and the order controls are shown
        android.view.View bar = pay.findViewById(R.id.topview), fees = pay.findViewById(R.id.feeGridView);
        OnScreen.check(fees, null);
        int[] barAt = new int[2], feesAt = new int[2];
        bar.getLocationInWindow(barAt);
        fees.getLocationInWindow(feesAt);
        assertTrue(feesAt[1] + " under the bar's " + barAt[1], feesAt[1] >= barAt[1] + bar.getHeight());
        OnScreen.check(OnScreen.text(fees, "订阅本章"), "订阅本章");
        OnScreen.check(pay.findViewById(R.id.et_count), pay.getString(R.string.fee_custom_count_hint));
        OnScreen.check(pay.findViewById(R.id.iv_left), null);
        OnScreen.check(pay.findViewById(R.id.iv_right), null);
        OnScreen.check(pay.findViewById(R.id.tvConfirm), "购买");
        android.view.View buy = pay.findViewById(R.id.tvConfirm);
        assertTrue("a button across the screen", buy.getBackground() != null && buy.getWidth() > bar.getWidth() / 2);
        OnScreen.check(pay.findViewById(R.id.cb_contract_extension), pay.getString(R.string.rdm_auto_buy));
        pay.findViewById(R.id.tvConfirm).performClick();
        assertTrue("the server's answer shows", waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog()
                instanceof com.norrobex.view.dialog.TipDialog, 20000));
        android.app.Dialog refusal = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(findText(refusal.getWindow().getDecorView(), "订阅失败"));
        String said = popupText(refusal.getWindow().getDecorView());
        assertTrue(said, said.startsWith("余额不足"));
        findText(refusal.getWindow().getDecorView(), "去充值").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent recharge = shadowOf(pay).getNextStartedActivity();
        assertEquals(com.norrobex.recharge.RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        // a prompt's bind-phone order (local funid -2044), as a popup's button hands it on, opens the bind-phone dialog
        pay.onSmsReceived(refusal, 0, 1, "local://bind?funid=-2044");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.norrobex.view.dialog.BindPhoneDialog);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test public void readingOnPastTheLastChapterOpensTheChapterEndPage() throws Exception {
        BookReadActivity a = openFromShelf(10001, "灯塔街的修表匠");
        // the start data (funid -1) switches the chapter-end recommendations on (fetched again, as at a start)
        com.norrobex.startup.StartupManager.getInstance(a).refresh(true);
        assertTrue(waitFor(() -> com.norrobex.AppConfig.startGetDataTask.isShowReadEndingRec(), 10000));
        turnTo(0.9f, "第二章");
        turnTo(0.9f, "第三章");
        tap(0.9f); // on the book's last page: one more turn
        assertTrue("the chapter-end page opens", waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 20000));
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(com.norrobex.readending.ReadeEndingActivity.class.getName(), intent.getComponent().getClassName());
        com.norrobex.readending.ReadeEndingActivity end = Robolectric.buildActivity(
                com.norrobex.readending.ReadeEndingActivity.class, intent).setup().get();
        final android.view.ViewGroup blocks = end.findViewById(R.id.lay);
        assertTrue("the server's recommendations show", waitFor(() -> blocks.getChildCount() > 1, 20000)); // after the title image
        OnScreen.check(end.findViewById(R.id.book_recom_textlink_ly), "云海拾星录"); // the text link's area, with its text
    }

    /** The text controls of the server's popup page, which ProtocolPageView draws. */
    static String popupText(android.view.View v) throws Exception {
        if (v instanceof com.norrobex.view.ProtocolPageView) {
            java.lang.reflect.Field f = com.norrobex.view.ProtocolPageView.class.getDeclaredField("page");
            f.setAccessible(true);
            StringBuilder sb = new StringBuilder();
            for (Object c : ((com.norrobex.protocol.control.otherControl.OCCommonPage) f.get(v)).getControls()) {
                if (c instanceof com.norrobex.protocol.control.baseControl.BCText) {
                    sb.append(((com.norrobex.protocol.control.baseControl.BCText) c).getValue());
                }
            }
            return sb.toString();
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                String t = popupText(g.getChildAt(i));
                if (!t.isEmpty()) return t;
            }
        }
        return "";
    }
}
