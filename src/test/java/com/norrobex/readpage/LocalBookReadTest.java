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
import com.jb.cache.reader.KeywordSearchReader;
import com.jb.cache.reader.ReadListener;
import com.jb.pageview.BaseBookView;
import com.jb.text.layout.PageRenderer;
import com.jb.text.layout.TextLine;
import com.norrobex.bookrecord.BookDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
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
import org.robolectric.shadows.ShadowToast;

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
        return open(book, id, () -> !pageText().isEmpty());
    }

    /** Opens the book and waits until the condition holds. */
    BookReadActivity open(File book, long id, java.util.function.BooleanSupplier shown) {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { e.printStackTrace(); crashes.add(e); });
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        String path = book.getAbsolutePath();
        BookReadActivity.openNetBook(shelf, id, path, Book.getFormatFromPath(path), 0, -1, 0, 0, -2.0F);
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        assertEquals(BookReadActivity.class.getName(), intent.getComponent().getClassName());
        reader = Robolectric.buildActivity(BookReadActivity.class, intent).setup();
        long end = System.currentTimeMillis() + 60000; // the machine may be busy: wait up to a minute
        while (System.currentTimeMillis() < end && !shown.getAsBoolean()) {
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
        for (int i = 0; i < 200 && pageText().equals(before); i++) {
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
    public void encodingDetectionLeavesTheFileClosed() throws Exception {
        File f = write(tmp.newFile("detect.txt"), txt(5, "第一章 开始"), "UTF-8");
        assertEquals("utf-8", com.jb.cache.reader.EncodingDetector.detectEncoding(f.getPath()));
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(fd.getName(), f.getCanonicalPath(), fd.getCanonicalPath());
        }
    }

    @Test
    public void aUtf8TitleOverAGbkTextIsNotTakenForUtf8() throws Exception {
        File f = tmp.newFile("mixed.txt");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            out.write("第一章".getBytes("UTF-8"));
            out.write("好的".getBytes("GBK"));
        }
        assertNotEquals("utf-8", com.jb.cache.reader.EncodingDetector.detectEncoding(f.getPath()));
    }

    @Test
    public void utf8TxtShowsFirstPage() throws Exception {
        File f = write(tmp.newFile("utf8.txt"), txt(40, "第一章 开始"), "UTF-8");
        open(f, shelve(f));
        String page = pageText();
        assertTrue(page, page.startsWith("第一章 开始\n这是第一章的第0段文字"));
    }

    /** Leaves the reader as the back key does (the position is saved) and opens the book again. */
    String reopen(File f, long id) {
        reader.pause().stop().destroy();
        idle(300);
        reader = null;
        open(f, id);
        return pageText();
    }

    /** Turns forward until the page shows the text, each tap showing a new page; collects the pages in read. */
    String turnUntil(String text, StringBuilder read) {
        String page = pageText();
        for (int i = 0; i < 100 && !page.contains(text); i++) {
            String next = tap(0.9f);
            assertNotEquals(page, next);
            read.append(page = next);
        }
        return page;
    }

    @Test
    public void emptyTxtEndsInTheOpenFailedMessage() throws Exception {
        File f = write(tmp.newFile("empty.txt"), "", "GBK");
        String failed = RuntimeEnvironment.getApplication().getString(com.jb.kdbook.R.string.openFileFail);
        open(f, shelve(f), () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void txtPagesForwardAndBackAcrossTheSegmentEdgeAndReopensAtSavedPage() throws Exception {
        // segments are read 4096 characters at a time: each chapter runs over a segment's end
        String book = txt(200, "第一章 开始") + txt(200, "第二章 继续") + txt(200, "第三章 结束");
        File f = write(tmp.newFile("paging.txt"), book, "GBK");
        long id = shelve(f);
        open(f, id);
        String first = pageText();
        String second = tap(0.9f);
        assertNotEquals(first, second);
        assertTrue(second, second.contains("段文字"));
        assertEquals(first, tap(0.1f));
        StringBuilder read = new StringBuilder(first);
        String page = turnUntil("第三章的第199段", read);
        assertEquals(book.replace("\n", ""), read.toString().replace("\n", "")); // to the end, nothing lost or doubled
        // a reopened book is laid out from the start of its segment: the page shows the saved line
        String reopened = reopen(f, id);
        assertTrue(page, reopened.contains(page.substring(0, page.indexOf('\n'))));
        // back from there to the first page, a page a tap, the percentage going down
        read = new StringBuilder(reopened);
        for (int i = 0; i < 100 && !pageText().equals(first); i++) {
            float at = ReadPageView.getInstance().getCurPagePercent();
            read.insert(0, tap(0.1f));
            assertTrue(pageText(), ReadPageView.getInstance().getCurPagePercent() < at);
        }
        assertTrue(read.toString(), book.replace("\n", "").startsWith(read.toString().replace("\n", "")));
    }

    static void zipEntry(java.util.zip.ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new java.util.zip.ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }

    static String xhtml(String title, int paragraphs, String word) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">\n"
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>t</title></head><body><h1>" + title + "</h1>");
        for (int i = 0; i < paragraphs; i++) {
            sb.append("<p>").append(word).append("第").append(i).append("段。</p>");
        }
        return sb.append("</body></html>").toString();
    }

    /** A minimal EPUB 2: container, OPF with a spine of the chapters (up to three), NCX table of contents; chapters
     * and NCX carry the usual DOCTYPE, whose DTD is on the web. */
    File epub(int chapters) throws Exception {
        String[] titles = {"第一章 春", "第二章 夏", "第三章 秋"}, words = {"春天", "夏天", "秋天"};
        StringBuilder items = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
        for (int i = 1; i <= chapters; i++) {
            items.append("<item id=\"c" + i + "\" href=\"c" + i + ".xhtml\" media-type=\"application/xhtml+xml\"/>");
            spine.append("<itemref idref=\"c" + i + "\"/>");
            nav.append("<navPoint id=\"n" + i + "\" playOrder=\"" + i + "\"><navLabel><text>" + titles[i - 1]
                    + "</text></navLabel><content src=\"c" + i + ".xhtml\"/></navPoint>");
        }
        File f = tmp.newFile("book.epub");
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new FileOutputStream(f))) {
            zipEntry(zip, "mimetype", "application/epub+zip");
            zipEntry(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                    + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                    + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                    + "</rootfiles></container>");
            zipEntry(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><metadata "
                    + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>测试书</dc:title></metadata><manifest>"
                    + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + items
                    + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
            zipEntry(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<!DOCTYPE ncx PUBLIC \"-//NISO//DTD ncx 2005-1//EN\" \"http://www.daisy.org/z3986/2005/ncx-2005-1.dtd\">"
                    + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>" + nav
                    + "</navMap></ncx>");
            for (int i = 1; i <= chapters; i++) {
                zipEntry(zip, "OEBPS/c" + i + ".xhtml", xhtml(titles[i - 1], 2, words[i - 1]));
            }
        }
        return f;
    }

    @Test
    public void epubShowsFirstChapterAndTurnsIntoTheNext() throws Exception {
        File f = epub(3);
        long id = shelve(f);
        open(f, id);
        String page = pageText();
        assertTrue(page, page.startsWith("第一章 春\n春天第0段"));
        snap("page-epub.png");
        assertEquals("第一章 春", ReadPageView.getInstance().getCurChapterName()); // title from the NCX
        String next = tap(0.9f);
        assertTrue(next, next.contains("第二章 夏") && next.contains("夏天第1段"));
        assertEquals("第二章 夏", ReadPageView.getInstance().getCurChapterName());
        assertEquals(page, tap(0.1f));
        assertEquals(next, tap(0.9f));
        String last = tap(0.9f);
        assertTrue(last, last.startsWith("第三章 秋\n秋天第0段"));
        assertEquals(last, reopen(f, id));
        assertEquals("第三章 秋", ReadPageView.getInstance().getCurChapterName());
        assertEquals(next, tap(0.1f)); // reopened in its last chapter, it turns back to the first
        assertEquals(page, tap(0.1f));
    }

    /** Writes UMD records the way UmdDocument reads them: little-endian numbers, UTF-16LE text. */
    static class UmdWriter {
        final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();

        UmdWriter i32(int v) {
            out.write(v); out.write(v >> 8); out.write(v >> 16); out.write(v >> 24);
            return this;
        }

        /** '#' record: type, flag, total length, data. */
        UmdWriter tag(int type, byte[] data) {
            out.write(0x23); out.write(type); out.write(type >> 8); out.write(0); out.write(5 + data.length);
            out.write(data, 0, data.length);
            return this;
        }

        /** '$' block: id, total length, data. */
        UmdWriter block(int id, byte[] data) {
            out.write(0x24); i32(id); i32(9 + data.length);
            out.write(data, 0, data.length);
            return this;
        }

        static byte[] ints(int... v) {
            UmdWriter w = new UmdWriter();
            for (int x : v) w.i32(x);
            return w.out.toByteArray();
        }

        static byte[] utf16(String s) throws Exception {
            return s.getBytes("UTF-16LE");
        }
    }

    /** A text UMD: chapters in one deflated block, the line break stored as U+2029. */
    File umd(String[] titles, String[] chapters) throws Exception {
        StringBuilder text = new StringBuilder();
        int[] offsets = new int[chapters.length];
        java.io.ByteArrayOutputStream names = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < chapters.length; i++) {
            offsets[i] = text.length() * 2;
            text.append(chapters[i].replace('\n', '\u2029'));
            byte[] t = UmdWriter.utf16(titles[i]);
            names.write(t.length);
            names.write(t, 0, t.length);
        }
        byte[] content = UmdWriter.utf16(text.toString());
        java.util.zip.Deflater d = new java.util.zip.Deflater();
        d.setInput(content);
        d.finish();
        byte[] buf = new byte[content.length + 64];
        byte[] packed = java.util.Arrays.copyOf(buf, d.deflate(buf));
        UmdWriter w = new UmdWriter().i32(0xDE9A9B89)
                .tag(0x01, new byte[] {1, 0, 0})
                .tag(0x02, UmdWriter.utf16("测试书"))
                .tag(0x0b, UmdWriter.ints(content.length))
                .tag(0x83, UmdWriter.ints(0x3001)).block(0x3001, UmdWriter.ints(offsets))
                .tag(0x84, UmdWriter.ints(0x3002)).block(0x3002, names.toByteArray())
                .block(0x3003, packed)
                .tag(0x81, UmdWriter.ints(0x3004)).block(0x3004, UmdWriter.ints(0x3003));
        File f = tmp.newFile("book.umd");
        try (FileOutputStream o = new FileOutputStream(f)) {
            w.out.writeTo(o);
        }
        return f;
    }

    @Test
    public void umdShowsFirstPageTurnsIntoTheNextChapterAndReopensThere() throws Exception {
        File f = umd(new String[] {"第一章 秋", "第二章 冬"}, new String[] {txt(30, "第一章 秋"), txt(3, "第二章 冬")});
        long id = shelve(f);
        open(f, id);
        String page = pageText();
        assertTrue(page, page.startsWith("第一章 秋\n这是第一章的第0段文字"));
        snap("page-umd.png");
        StringBuilder read = new StringBuilder(page);
        String next = turnUntil("第二章的第2段", read);
        assertTrue(read.toString(), read.toString().replace("\n", "").contains("第29段文字，天气很好。第二章 冬这是第二章的第0段"));
        assertEquals("第二章 冬", ReadPageView.getInstance().getCurChapterName());
        assertEquals(next, reopen(f, id));
    }

    /** Ink pixels (darker than the page background) the page view draws. */
    static int ink(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int n = 0;
        for (int y = 0; y < b.getHeight(); y += 2) {
            for (int x = 0; x < b.getWidth(); x += 2) {
                int c = b.getPixel(x, y);
                if (((c >> 16) & 0xff) + ((c >> 8) & 0xff) + (c & 0xff) < 300) n++;
            }
        }
        return n;
    }

    @Test
    public void eachPageTurnModeDrawsThePageAndTurnsIt() throws Exception {
        File f = write(tmp.newFile("modes.txt"), txt(200, "第一章 开始"), "GBK");
        open(f, shelve(f));
        String[][] modes = {{"无翻页效果", "ScrollPageView"}, {"上下滑屏", "LineChunk"},
                {"水平滑屏", "HorizontalPageView"}, {"仿真翻页", "PageShadowView"}};
        for (String[] mode : modes) {
            // as the settings screen does: store the mode, then tell the reader
            com.norrobex.AppConfig.pageTurnEffect = mode[0];
            reader.get().sendBroadcast(new Intent("broadcast_pagemode_change"));
            for (int i = 0; i < 200 && !(pageView().getClass().getSimpleName().equals(mode[1]) && !pageText().isEmpty()); i++) {
                idle(30);
                frame();
            }
            assertEquals(mode[0], mode[1], pageView().getClass().getSimpleName());
            String page = pageText();
            assertTrue(mode[0] + ": " + page, page.contains("第一章的第"));
            assertTrue(mode[0] + " draws no text", ink(pageView()) > 200);
        }
    }

    @Test
    public void txtChapterTitlesAreFoundByTheKeywordRules() throws Exception {
        StringBuilder text = new StringBuilder("第一章 开始\n");
        for (int i = 0; i < 30; i++) text.append("春风吹过田野，花开了。\n");
        text.append("第二十章 继续\n");
        for (int i = 0; i < 30; i++) text.append("夏雨落在河上，水涨了。\n");
        File f = write(tmp.newFile("chapters.txt"), text.toString(), "GBK");
        open(f, shelve(f));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 300 && titles.size() < 2; i++) {
            idle(30);
            com.jb.bookmark.model.SearchOptions toc = com.jb.reader.ReaderControl.getInstance().getCurrentSegment();
            titles = toc == null ? new ArrayList<>() : new ArrayList<>(toc.keywords);
        }
        assertEquals(2, titles.size());
        assertTrue(titles.toString(), titles.get(0).contains("第一章 开始") && titles.get(1).contains("第二十章 继续"));
    }

    @Test
    public void chapterScanOfAMissingFileEndsAfterOneTry() throws Exception {
        java.util.concurrent.atomic.AtomicInteger opens = new java.util.concurrent.atomic.AtomicInteger();
        ReadListener quiet = new ReadListener() {
            public void onScanFinished(int requestId, long size) {}
            public void onScanCancelled(int requestId, long begin) {}
            public void onMatchFound(String line, long offset, int requestId) {}
        };
        KeywordSearchReader scan = new KeywordSearchReader(RuntimeEnvironment.getApplication(), quiet) {
            @Override
            public InputStreamReader openReader(String path) {
                opens.incrementAndGet();
                return super.openReader(path);
            }
        };
        scan.startSearch(new File(tmp.getRoot(), "gone.txt").getPath(), "GBK", 0, 1, quiet, null);
        Thread.sleep(500);
        assertEquals(1, opens.get());
    }

    @Test
    public void chapterScanAskedForAgainDuringAScanReportsUnderTheNewRequest() throws Exception {
        String body = "春风吹过田野，花开了。\n春风吹过田野，花开了。\n";
        File f = write(tmp.newFile("rescan.txt"), "第一章 开始\n" + body + "第二章 继续\n" + body, "GBK");
        List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        KeywordSearchReader[] scan = new KeywordSearchReader[1];
        ReadListener listener = new ReadListener() {
            public void onScanFinished(int requestId, long size) { heard.add(requestId + " end"); }
            public void onScanCancelled(int requestId, long begin) { heard.add(requestId + " cancelled"); }
            public void onMatchFound(String line, long offset, int requestId) {
                heard.add(requestId + " " + line.trim());
                if (requestId == 1) scan[0].startSearch(f.getPath(), "GBK", 0, 2, this, null); // asked again meanwhile
            }
        };
        scan[0] = new KeywordSearchReader(RuntimeEnvironment.getApplication(), listener);
        scan[0].startSearch(f.getPath(), "GBK", 0, 1, listener, null);
        for (int i = 0; i < 100 && !heard.toString().contains("end"); i++) Thread.sleep(20);
        assertEquals("[1 第一章 开始, 1 cancelled, 2 第一章 开始, 2 第二章 继续, 2 end]", heard.toString());
    }

    @Test
    public void chapterScanGoesOnPastAShortRead() throws Exception {
        // a character outside the BMP that the reader's buffer can't end on makes the first read one char short
        StringBuilder text = new StringBuilder("第一章 开始\n");
        while (text.length() + 12 <= 2047) text.append("春风吹过田野，花开了。\n");
        while (text.length() < 2047) text.append("\n");
        File f = write(tmp.newFile("rare.txt"), text + "\uD842\uDFB7家的故事。\n第二章 继续\n", "UTF-8");
        List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        ReadListener listener = new ReadListener() {
            public void onScanFinished(int requestId, long size) { heard.add("end"); }
            public void onScanCancelled(int requestId, long begin) {}
            public void onMatchFound(String line, long offset, int requestId) { heard.add(line.trim()); }
        };
        new KeywordSearchReader(RuntimeEnvironment.getApplication(), listener).startSearch(f.getPath(), "UTF-8", 0, 1, listener, null);
        for (int i = 0; i < 100 && !heard.contains("end"); i++) Thread.sleep(20);
        assertEquals("[第一章 开始, 第二章 继续, end]", heard.toString());
    }
}
