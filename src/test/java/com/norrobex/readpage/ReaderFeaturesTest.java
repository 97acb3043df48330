package com.norrobex.readpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.view.ViewGroup;

import com.jb.autoread.AutoReadController;
import com.jb.bookmark.model.Chapter;
import com.jb.bookmark.model.SearchOptions;
import com.jb.kdbook.R;
import com.jb.pageview.RemarkSelector;
import com.jb.reader.ReaderControl;
import com.jb.text.layout.PageRenderer;
import com.jb.text.layout.TextLine;
import com.norrobex.AppConfig;
import com.norrobex.bookdir.BookDirView;
import com.norrobex.bookdir.BookMarkEditableListView;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.notes.BookNoteActivity;
import com.norrobex.notes.NoteEditDialog;
import com.norrobex.notes.NoteEditableListView;
import com.norrobex.notes.NoteMenuDialog;
import com.norrobex.notes.NotePopupWindow;
import com.norrobex.notes.ReadingNoteActivity;
import com.norrobex.protocol.data.NoteInfo;
import com.norrobex.setting.ReadSettingActivity;
import com.norrobex.view.dialog.BookshelfMenuDialog;

import java.io.File;
import java.util.Date;
import java.util.List;
import jb.activity.mbook.OnScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The reader's own controls on an open local book: menu, contents/bookmarks/notes, selection, auto-read, settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderFeaturesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public TestName name = new TestName();

    private final LocalBookReadTest book = new LocalBookReadTest();
    private BookReadActivity reader;
    private long id;

    /** Two chapters whose body lines name no chapter, so the TXT scan finds just the two titles. */
    @Before
    public void openBook() throws Exception {
        book.tmp = tmp;
        StringBuilder text = new StringBuilder("第一章 开始\n");
        for (int i = 0; i < 60; i++) text.append("春风吹过田野，花开了").append(i).append("朵。\n");
        text.append("第二章 继续\n");
        for (int i = 0; i < 60; i++) text.append("夏雨落在河上，水涨了").append(i).append("寸。\n");
        // the shelf knows a book by its name: one name a test
        File file = LocalBookReadTest.write(tmp.newFile(name.getMethodName() + ".txt"), text.toString(), "GBK");
        id = book.shelve(file);
        reader = book.open(file, id);
        assertTrue(page().startsWith("第一章 开始"));
    }

    @After
    public void close() {
        book.closeReader();
    }

    static String page() {
        return LocalBookReadTest.pageText();
    }

    /** Lets the main looper and the page threads run, drawing a frame as the display would. */
    void idle() {
        book.idle(50);
        book.frame();
    }

    /** Waits until the page shows text again after a relayout. */
    String waitPage() {
        for (int i = 0; i < 20; i++) idle();
        for (int i = 0; i < 200 && page().isEmpty(); i++) idle();
        return page();
    }

    void click(View v) {
        assertNotNull(v);
        assertTrue(v.performClick());
        idle();
    }

    /** Taps the control through the window, as a finger does (performClick passes a menu that holds touches). */
    void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View decor = reader.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    View menu(int viewId) {
        return reader.findViewById(viewId);
    }

    static void key(Activity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    void key(int code) {
        key(reader, code);
        idle();
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Lays a list out as the screen would, so that its rows exist. */
    static ListView laidOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /** Opens the contents/bookmarks/notes panel from the menu's 目录. */
    void openPanel() {
        key(KeyEvent.KEYCODE_MENU);
        click(menu(R.id.tvCata));
        for (int i = 0; i < 20; i++) idle();
        assertEquals(0, reader.getCurScreen());
    }

    /** The panel's tabs 目录, 书签 and 笔记 can be seen and tapped, with their labels. */
    @Test
    public void panelTabsShowTheirLabels() {
        openPanel();
        View tabs = find(reader.getReaderView(), com.norrobex.view.NavigationView.class);
        for (int tab : new int[] {R.string.readhelpview_1, R.string.readhelpview_2, R.string.readhelpview_3}) {
            OnScreen.check(OnScreen.text(tabs, reader.getString(tab)), reader.getString(tab));
        }
    }

    static int backgroundPixel() {
        View v = LocalBookReadTest.pageView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(2, v.getHeight() / 2);
    }

    static int brightness(int c) {
        return ((c >> 16) & 0xff) + ((c >> 8) & 0xff) + (c & 0xff);
    }

    @Test
    public void menuSwitchesNightModeFontSizeTypefaceThemeBrightnessAndOrientation() {
        int day = backgroundPixel();
        key(KeyEvent.KEYCODE_MENU); // the Menu key opens the menu
        assertTrue(reader.isMenuVisible());
        click(menu(R.id.tvDayOrNight));
        assertTrue(!reader.isMenuVisible());
        assertEquals(1, AppConfig.readerSkinId);
        waitPage();
        assertTrue(brightness(backgroundPixel()) < brightness(day));
        key(KeyEvent.KEYCODE_MENU);
        click(menu(R.id.tvDayOrNight));
        assertEquals(2, AppConfig.readerSkinId);
        assertEquals(day, backgroundPixel());

        String before = page();
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(!menu(R.id.tvFontPlus).isShown()); // the font panel is 设置's
        click(menu(R.id.tvSetting)); // 排版
        OnScreen.check(menu(R.id.tvFontPlus), "A+");
        String larger = before;
        for (int i = 0; i < 3; i++) { // each A+ makes the text larger, and the menu takes the next tap
            touch(menu(R.id.tvFontPlus));
            String page = waitPage();
            assertTrue(i + ": " + page, page.startsWith("第一章 开始") && page.length() < larger.length());
            larger = page;
        }
        for (int i = 0; i < 3; i++) {
            touch(menu(R.id.tvFontMinus));
            waitPage();
        }
        assertEquals(before, page());
        click(menu(R.id.tvTF_defalut));
        assertEquals(0xff69a3fd, ((TextView) menu(R.id.tvTF_defalut)).getCurrentTextColor());

        ViewGroup themes = (ViewGroup) menu(R.id.ly_theme);
        assertTrue(themes.getChildCount() > 1);
        click(themes.getChildAt(themes.getChildCount() - 1));
        waitPage();
        assertNotEquals(day, backgroundPixel());
        click(themes.getChildAt(0));
        waitPage();

        boolean system = AppConfig.isAutoBrightness;
        int level = AppConfig.readerDayBrightness;
        click(menu(R.id.btn_light_miuns));
        float dim = reader.getWindow().getAttributes().screenBrightness;
        click(menu(R.id.btn_light_plus));
        assertTrue(dim + " < " + reader.getWindow().getAttributes().screenBrightness,
                dim < reader.getWindow().getAttributes().screenBrightness);
        AppConfig.isAutoBrightness = system;
        AppConfig.readerDayBrightness = level;

        int canvas = AppConfig.readerOrientation;
        click(menu(R.id.tvOrientation)); // 横屏
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
        assertEquals(1, AppConfig.readerOrientation);
        AppConfig.readerOrientation = canvas;
    }

    @Test
    public void menuProgressButtonTurnsThePage() {
        String first = page();
        key(KeyEvent.KEYCODE_MENU);
        click(menu(R.id.btn_progress_plus));
        assertNotEquals(first, waitPage());
    }

    @Test
    public void seekAskedForAsThePageWorkerEndsIsCarriedOut() throws Exception {
        String first = page();
        ReaderControl control = ReaderControl.getInstance();
        java.lang.reflect.Field lock = ReaderControl.class.getDeclaredField("lock");
        java.lang.reflect.Field running = ReaderControl.class.getDeclaredField("startThread");
        Class<?> workerType = Class.forName(ReaderControl.class.getName() + "$StartThread");
        java.lang.reflect.Method end = workerType.getDeclaredMethod("finishWorker");
        java.lang.reflect.Constructor<?> make = workerType.getDeclaredConstructor(ReaderControl.class, com.jb.reader.ReadRequest.class);
        lock.setAccessible(true);
        running.setAccessible(true);
        end.setAccessible(true);
        make.setAccessible(true);
        Object worker = make.newInstance(control, null);
        running.set(control, worker); // a page worker is running
        Thread seek = new Thread(() -> control.seekProgress(0.5f));
        synchronized (lock.get(null)) {
            seek.start();
            for (int i = 0; i < 5000 && seek.getState() != Thread.State.BLOCKED; i++) Thread.sleep(1);
            end.invoke(worker); // the worker ends with no request queued yet
        }
        seek.join();
        assertNotEquals(first, waitPage());
    }

    @Test
    public void contentsListsTheChaptersAndJumpsToOne() {
        for (int i = 0; i < 300; i++) { // the chapter scan of a TXT book runs in the background
            SearchOptions toc = ReaderControl.getInstance().getCurrentSegment();
            if (toc != null && toc.keywords.size() == 2) break;
            idle();
        }
        jumpToSecondChapter("第二章 继续");
        assertTrue(page(), page().contains("第二章 继续\n夏雨落在河上"));
        assertEquals(1, reader.getCurScreen());
    }

    /** Jumps from the contents panel to the book's second chapter: the page shows its title. */
    void jumpToSecondChapter(String title) {
        openPanel();
        ListView list = find(find(reader.getReaderView(), BookDirView.class), ListView.class);
        assertEquals(3, list.getCount()); // its header and the two chapters
        list.performItemClick(list.getChildAt(2), 2, 0);
        for (int i = 0; i < 200 && !page().contains(title); i++) idle();
        assertTrue(page(), page().contains(title));
    }

    @Test
    public void epubAndUmdContentsComeFromTheNcxAndTheTitleTable() throws Exception {
        File epub = book.epub(2);
        book.reopen(epub, book.shelve(epub));
        reader = BookReadActivity.getInstance();
        jumpToSecondChapter("第二章 夏");
        assertTrue(page(), page().startsWith("第二章 夏\n夏天第0段")); // a chapter of its own
        File umd = book.umd(new String[] {"第一章 秋", "第二章 冬"},
                new String[] {LocalBookReadTest.txt(30, "第一章 秋"), LocalBookReadTest.txt(3, "第二章 冬")});
        book.reopen(umd, book.shelve(umd));
        reader = BookReadActivity.getInstance();
        openPanel(); // reading 第一章: the contents mark it
        ListView list = laidOut(find(find(reader.getReaderView(), BookDirView.class), ListView.class));
        int first = ((TextView) list.getChildAt(1).findViewById(R.id.chaptername)).getCurrentTextColor();
        assertEquals(com.jb.pageview.MeasureTool.getInstance().getPageConfig().damSelectColor, first);
        assertNotEquals(first, ((TextView) list.getChildAt(2).findViewById(R.id.chaptername)).getCurrentTextColor());
        reader.switchScreen(1);
        jumpToSecondChapter("第二章 冬"); // the page holding the title in the one text block
    }

    @Test
    public void bookmarkFromTheMenuIsStoredListedOpenedAndDeleted() {
        String marked = book.tap(0.9f);
        key(KeyEvent.KEYCODE_MENU);
        click(menu(R.id.fl_to_more));
        click(latestPopup().getContentView().findViewById(R.id.tv_book_tag)); // 添加书签
        Chapter marks = BookDatabase.getInstance().findBookDetail((int) id);
        assertEquals(1, marks.segments.size());
        String line = marked.substring(0, marked.indexOf('\n'));
        String text = marks.segments.get(0).text.replace("\n", "");
        assertTrue(text + "|" + marked, text.startsWith(line) && marked.replace("\n", "").startsWith(text));

        book.tap(0.1f);
        openPanel();
        BookMarkEditableListView panel = find(reader.getReaderView(), BookMarkEditableListView.class);
        ListView list = laidOut(find(panel, ListView.class));
        assertEquals(1, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // a TXT reopens at the page holding the marked line
        for (int i = 0; i < 200 && !page().contains(line); i++) idle();
        assertTrue(page(), page().contains(line));
        assertEquals(1, reader.getCurScreen());

        reader.switchScreen(0);
        click(OnScreen.text(find(reader.getReaderView(), com.norrobex.view.NavigationView.class), "书签"));
        for (int i = 0; i < 20; i++) idle();
        View row = laidOut(list).getChildAt(0);
        assertEquals(3, ((TextView) row.findViewById(R.id.info)).getLineCount()); // a few lines of the page
        click(row.findViewById(R.id.issel));
        OnScreen.check(panel.findViewById(R.id.groupone), "全选");
        OnScreen.check(panel.findViewById(R.id.grouptwo), "取消全选");
        OnScreen.check(panel.findViewById(R.id.groupthree), "删除");
        click(panel.findViewById(R.id.groupthree));
        assertEquals(0, list.getCount());
        assertTrue(BookDatabase.getInstance().findBookDetail((int) id).segments.isEmpty());
    }

    void touch(int action, float x, float y, long down) {
        LocalBookReadTest.pageView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Long-presses the fourth line of the page at its start and drags along it: the note popup shows. */
    PopupWindow selectOnPage() {
        PageRenderer renderer = LocalBookReadTest.pageView().getFirstPage();
        TextLine line = renderer.getLines().get(3);
        float y = renderer.toScreenY(line.top) + 5, x = line.left + 5;
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, down);
        book.idle(ViewConfiguration.getLongPressTimeout() + 100);
        assertTrue(RemarkSelector.getInstance().isSelecting());
        touch(MotionEvent.ACTION_MOVE, x + line.textWidth / 4, y, down);
        touch(MotionEvent.ACTION_MOVE, x + line.textWidth / 2, y, down);
        touch(MotionEvent.ACTION_UP, x + line.textWidth / 2, y, down);
        idle();
        PopupWindow popup = latestPopup();
        assertTrue(popup instanceof NotePopupWindow && popup.isShowing());
        return popup;
    }

    @Test
    public void longPressSelectsTextToUnderlineCopyAndAnnotateAndTheNotesTabDeletesIt() {
        String bookId = String.valueOf(id);
        View box = selectOnPage().getContentView();
        assertTrue(Color.alpha(com.jb.pageview.MeasureTool.getInstance().getPageConfig().noteTextSelColor) < 255); // the text shows through
        for (int label : new int[] {R.id.notes_copy, R.id.notes_mark, R.id.notes_line}) { // light on the dark box
            assertTrue(brightness(((TextView) box.findViewById(label)).getCurrentTextColor())
                    > brightness(((ColorDrawable) box.findViewById(R.id.popuptip_content).getBackground()).getColor()) + 300);
        }
        click(box.findViewById(R.id.notes_line)); // 划线
        List<NoteInfo> notes = BookDatabase.getInstance().queryNotes(bookId, -1);
        assertEquals(1, notes.size());
        String text = notes.get(0).getContent();
        assertTrue(text, text.length() > 3 && page().replace("\n", "").contains(text));
        waitPage();
        assertEquals(1, LocalBookReadTest.pageView().getFirstPage().getNotes().size()); // the page draws it

        click(selectOnPage().getContentView().findViewById(R.id.notes_copy)); // 复制
        ClipboardManager cm = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, cm.getPrimaryClip().getItemAt(0).getText().toString());

        click(selectOnPage().getContentView().findViewById(R.id.notes_mark)); // 笔记
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NoteEditDialog && dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.note_remark)).setText("好句子");
        click(dialog.findViewById(R.id.btnDone));
        notes = BookDatabase.getInstance().queryNotes(bookId, -1);
        assertEquals(1, notes.size());
        assertEquals("好句子", notes.get(0).getRemark());

        // a tap on the marked text shows the note's popup with its colours
        PageRenderer renderer = LocalBookReadTest.pageView().getFirstPage();
        TextLine line = renderer.getLines().get(3);
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, line.left + line.textWidth / 4, renderer.toScreenY(line.top) + 5, down);
        touch(MotionEvent.ACTION_UP, line.left + line.textWidth / 4, renderer.toScreenY(line.top) + 5, down);
        idle();
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.ly_color).getVisibility());
        popup.dismiss();

        // the notes tab of the panel lists it; a long press offers 删除
        openPanel();
        ListView list = laidOut(find(find(reader.getReaderView(), NoteEditableListView.class), ListView.class));
        assertEquals(1, list.getCount());
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof NoteMenuDialog && menu.isShowing());
        click(((ViewGroup) menu.findViewById(R.id.lyMenu)).getChildAt(0));
        assertEquals(0, BookDatabase.getInstance().queryNotes(bookId, -1).size());
        assertEquals(0, list.getCount());
    }

    @Test
    public void autoReadTurnsPagesAtTheSetPaceAndAPageTapStopsIt() {
        AutoReadController auto = AutoReadController.getInstance();
        key(KeyEvent.KEYCODE_MENU);
        TextView time = (TextView) menu(R.id.autoreader_timetext);
        int speed = auto.getSpeed();
        click(menu(R.id.autoreader_add)); // slower: a longer time a page
        assertEquals(speed + 1, auto.getSpeed());
        assertEquals("自动阅读速度：" + (speed + 1) + "秒", time.getText().toString());
        assertEquals("输入内容过长，最多字数：", reader.getString(R.string.protocolview_too_long)); // ProtocolPageView's toast keeps its text
        for (int i = 0; i < speed; i++) menu(R.id.autoreader_reduction).performClick(); // faster, to the least time
        assertEquals(1, auto.getSpeed());
        click(menu(R.id.tvAotuReader)); // 自动阅读
        assertTrue(reader.getController().isAutoReading());
        String shown = page();
        for (int turn = 0; turn < 2; turn++) { // each cycle of the bar turns a page, and the next cycle starts
            for (int i = 0; i < 300 && page().equals(shown); i++) {
                book.idle(20);
                book.frame();
            }
            assertNotEquals(shown, shown = page());
            assertTrue(reader.getController().isAutoReading());
        }
        book.tap(0.5f);
        assertTrue(!reader.getController().isAutoReading());
        assertTrue(reader.isMenuVisible());
        for (int i = 1; i < speed; i++) menu(R.id.autoreader_add).performClick();
    }

    @Test
    public void autoReadTellsOfAPauseOnlyWhenPaused() throws Exception {
        AutoReadController auto = AutoReadController.getInstance();
        int[] pauses = new int[1];
        auto.start(new com.jb.autoread.AutoReadListener() {
            public void onAutoReadTick() {}
            public void onAutoReadProgress(int progress) {}
            public void onLightChanged() {}
            public void onLightRestored() {}
            public void onAutoReadPause() { pauses[0]++; }
            public void onAutoReadStart(boolean forward) {}
        });
        Thread.sleep(100); // the timer's first tick, at progress 0
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("started", 0, pauses[0]);
        auto.pause();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("paused", 1, pauses[0]);
        auto.stop();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    ActivityController<ReadSettingActivity> openSettings() {
        key(KeyEvent.KEYCODE_MENU);
        click(menu(R.id.tvSetting));
        click(menu(R.id.tvMoreSetting)); // 更多设置
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(ReadSettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ReadSettingActivity.class, intent).setup();
    }

    @Test
    public void settingsScreenSetsVolumeKeysStatusBarAutoBuyImagesAndPageMode() {
        boolean volume = AppConfig.isDebugRender, status = AppConfig.isStatusBarShown;
        int autoBuy = AppConfig.statusBarHeight, images = AppConfig.imageDownloadMode;
        ActivityController<ReadSettingActivity> settings = openSettings();
        Activity s = settings.get();
        click(s.findViewById(R.id.volume_setting_iv));
        assertTrue(AppConfig.isDebugRender != volume);
        click(s.findViewById(R.id.status_setting_iv));
        assertTrue(AppConfig.isStatusBarShown != status);
        click(s.findViewById(R.id.cancelAutoBuy));
        assertNotEquals(autoBuy, AppConfig.statusBarHeight);
        click(s.findViewById(R.id.img_download_setting_tv));
        View choose = s.findViewById(R.id.sysSettingChoose);
        assertEquals(View.VISIBLE, choose.getVisibility());
        settings.pause().stop().destroy();
        idle();

        String first = page();
        if (!AppConfig.isDebugRender) {
            key(KeyEvent.KEYCODE_VOLUME_DOWN); // off: the key is the system's
            assertEquals(first, page());
            AppConfig.isDebugRender = true;
        }
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertNotEquals(first, waitPage());
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(first, waitPage());

        // page mode: 无翻页效果 gives the sliding view, 仿真翻页 the page curl again
        settings = openSettings();
        int[] ids = {R.id.scroll_none, R.id.flip_scroll};
        String[][] modes = {{"无翻页效果", "ScrollPageView"}, {"仿真翻页", "PageShadowView"}};
        for (int m = 0; m < 2; m++) {
            click(settings.get().findViewById(ids[m]));
            assertEquals(modes[m][0], AppConfig.pageTurnEffect);
            for (int i = 0; i < 200 && !LocalBookReadTest.pageView().getClass().getSimpleName().equals(modes[m][1]); i++) idle();
            assertEquals(modes[m][1], LocalBookReadTest.pageView().getClass().getSimpleName());
            assertTrue(waitPage().contains("花开了"));
        }
        settings.pause().stop().destroy();
        AppConfig.isDebugRender = volume;
        AppConfig.isStatusBarShown = status;
        AppConfig.statusBarHeight = autoBuy;
        AppConfig.imageDownloadMode = images;
    }

    @Test
    public void notesScreensListTheBooksWithNotesAndABooksNotesAndTheShelfMenuOpensSettings() {
        // the list holds the account's books (an online one here) with the notes reading it leaves
        long online = BookDatabase.getInstance().getOrAddBookOfType(4711, "网络书", null, 8);
        NoteInfo note = new NoteInfo(String.valueOf(online));
        note.setData(1, 0, 3, 8, 0, 0.1f, "春风吹过田野", 1);
        note.setNoteDate(new Date());
        BookDatabase.getInstance().insertNote(note);
        ActivityController<ReadingNoteActivity> notes = Robolectric.buildActivity(ReadingNoteActivity.class).setup();
        ListView books = laidOut(find(notes.get().findViewById(R.id.readingnote_llyt_content), ListView.class));
        assertEquals(1, books.getCount());
        assertEquals("网络书", ((TextView) books.getChildAt(0).findViewById(R.id.item_bookName)).getText().toString());
        books.performItemClick(books.getChildAt(0), 0, 0);
        ActivityController<BookNoteActivity> one = Robolectric.buildActivity(BookNoteActivity.class,
                shadowOf(notes.get()).getNextStartedActivity()).setup();
        ListView list = laidOut((ListView) one.get().findViewById(R.id.listview));
        assertEquals(2, list.getCount()); // the book's header and its note
        StringBuilder shown = new StringBuilder();
        collectText(list, shown);
        assertTrue(shown.toString(), shown.toString().contains("春风吹过田野"));
        one.pause().stop().destroy();

        // the Menu key of a list screen opens the shelf menu; its 阅读设置 starts the reading settings
        key(notes.get(), KeyEvent.KEYCODE_MENU);
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof BookshelfMenuDialog && menu.isShowing());
        click(((ViewGroup) menu.findViewById(R.id.lyMenu)).getChildAt(1));
        assertEquals(ReadSettingActivity.class.getName(),
                shadowOf(notes.get()).getNextStartedActivity().getComponent().getClassName());
        notes.pause().stop().destroy();
    }

    static void collectText(View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectText(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
