package com.norrobex.readpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jb.bookmark.Book;
import com.jb.cache.ReadPageView;
import com.jb.pageview.BaseBookView;
import com.jb.text.layout.PageRenderer;
import com.jb.text.layout.TextLine;
import com.norrobex.bookrecord.BookDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** A local book opened from the shelf's open call shows its pages in BookReadActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalBookReadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<Throwable> crashes = new ArrayList<>();
    private ActivityController<BookReadActivity> reader;

    @After
    public void closeReader() {
        if (reader != null) {
            reader.pause().stop().destroy();
            idle(300);
        }
        assertTrue("background crash: " + crashes, crashes.isEmpty());
    }

    static String txt(int paragraphs, String chapter) {
        StringBuilder sb = new StringBuilder(chapter).append('\n');
        for (int i = 0; i < paragraphs; i++) {
            sb.append("这是").append(chapter.substring(0, 3)).append("的第").append(i).append("段文字，天气很好。\n");
        }
        return sb.toString();
    }

    /** Imports the file to the shelf as the import screen does and opens it as BookshelfManager.openLocalBook does. */
    long shelve(File book) {
        String path = book.getAbsolutePath();
        BookDatabase.getInstance().open(RuntimeEnvironment.getApplication()); // as StartupManager does at start
        return BookDatabase.getInstance().insertBook(
                BookDatabase.getInstance().createBookRecordSimple(book.getName(), path, Book.getFormatFromPath(path)));
    }

    BookReadActivity open(File book, long id) {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { e.printStackTrace(); crashes.add(e); });
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        String path = book.getAbsolutePath();
        BookReadActivity.openNetBook(shelf, id, path, Book.getFormatFromPath(path), 0, -1, 0, 0, -2.0F);
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        assertEquals(BookReadActivity.class.getName(), intent.getComponent().getClassName());
        reader = Robolectric.buildActivity(BookReadActivity.class, intent).setup();
        for (int i = 0; i < 200 && pageText().isEmpty(); i++) {
            idle(30);
        }
        return reader.get();
    }

    void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static BaseBookView pageView() {
        ReadPageView rpv = ReadPageView.getInstance();
        return rpv == null ? null : (BaseBookView) rpv.getChildAt(0);
    }

    static String pageText() {
        BaseBookView view = pageView();
        PageRenderer page = view == null ? null : view.getFirstPage();
        StringBuilder sb = new StringBuilder();
        if (page != null) {
            for (TextLine line : page.getLines()) {
                sb.append(line.getText()).append('\n');
            }
        }
        return sb.toString();
    }

    /** Taps the page view at the given share of its width and waits for the new page. */
    String tap(float xShare) {
        String before = pageText();
        View v = pageView();
        float x = v.getWidth() * xShare, y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        for (int i = 0; i < 100 && pageText().equals(before); i++) {
            idle(30);
            frame();
        }
        for (int i = 0; i < 10; i++) { // let the page animation finish
            idle(50);
            frame();
        }
        return pageText();
    }

    /** Draws the screen once, as a display frame would (page animations advance while drawing). */
    Bitmap frame() {
        View v = reader.get().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    void snap(String name) throws Exception {
        Bitmap b = frame();
        new File("target").mkdirs();
        try (FileOutputStream o = new FileOutputStream("target/" + name)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    static File write(File f, String text, String charset) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(charset));
        }
        return f;
    }

    @Test
    public void gbkTxtShowsFirstPage() throws Exception {
        File f = write(tmp.newFile("gbk.txt"), txt(40, "第一章 开始"), "GBK");
        open(f, shelve(f));
        String page = pageText();
        assertTrue(page, page.startsWith("第一章 开始\n这是第一章的第0段文字"));
        snap("page-gbk.png");
    }

    @Test
    public void utf8TxtShowsFirstPage() throws Exception {
        File f = write(tmp.newFile("utf8.txt"), txt(40, "第一章 开始"), "UTF-8");
        open(f, shelve(f));
        String page = pageText();
        assertTrue(page, page.startsWith("第一章 开始\n这是第一章的第0段文字"));
    }

    @Test
    public void txtPagesForwardAndBackAndReopensAtSavedPage() throws Exception {
        File f = write(tmp.newFile("paging.txt"), txt(400, "第一章 开始"), "GBK");
        long id = shelve(f);
        open(f, id);
        String first = pageText();
        String second = tap(0.9f);
        assertNotEquals(first, second);
        assertTrue(second, second.contains("段文字"));
        assertEquals(first, tap(0.1f));
        String third = tap(0.9f);
        third = tap(0.9f);
        assertNotEquals(second, third);
        reader.pause().stop().destroy();
        idle(300);
        reader = null;
        open(f, id);
        assertEquals(third, pageText());
    }
}
