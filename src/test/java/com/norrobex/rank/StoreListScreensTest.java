package com.norrobex.rank;

import jb.activity.mbook.TestPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import com.norrobex.AppConfig;
import com.norrobex.account.UserInfoHolder;
import com.norrobex.account.UserManager;
import com.norrobex.prefs.LocalSettings;
import jb.activity.mbook.bean.user.GGLoginInfo;
import jb.activity.mbook.bean.user.GGUserInfo;
import jb.activity.mbook.business.feature.FeatureActivity;
import jb.activity.mbook.business.feature.FeatureDetailActivity;
import jb.activity.mbook.business.selecter.dialog.SelectionDialog;
import jb.activity.mbook.business.selecter.result.SelectionerResultActivity;
import jb.activity.mbook.business.topic.TopicActivity;
import jb.activity.mbook.business.topic.TopicComment;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;
import org.robolectric.shadows.ShadowDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import com.norrobex.BaseActivity;
import com.norrobex.activity.BookListActivity;
import com.norrobex.annunciation.BookAnnunciationActivity;
import com.norrobex.category.BookCategoryActivity;
import com.norrobex.category.BookCategoryBookListActivity;
import com.norrobex.monthly.MonthlyDetailActivity;
import com.norrobex.monthly.MonthlyListActivity;
import com.norrobex.monthly.PersonalMonthlyListActivity;
import com.norrobex.limitFree.LimitFreeActivity;
import com.norrobex.protocol.ProtocolPageTool;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.topic.BookTopicActivity;
import com.norrobex.topic.BookTopicItemActivity;
import jb.activity.mbook.ViewFactory.RecomViewFactory;
import org.json.JSONObject;
import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.otherControl.StartGetData;
import com.norrobex.protocol.data.BookInfo;
import com.norrobex.startup.StartupManager;
import java.util.concurrent.Callable;
import jb.activity.mbook.OnScreen;
import jb.activity.mbook.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.bookserver.BookServer;

/** The bookstore's list screens: first page from the server, the next on a swipe up (or a tap on the list's foot), a tap opens the book; a topic's posted comment shows. */
@RunWith(RobolectricTestRunner.class)
public class StoreListScreensTest {
    @Before public void up() throws Exception {
        Context app = TestPhone.start();
        RequestManager.getInstance().init(app);
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    private BaseActivity host;

    @After public void down() { BookServer.stop(); }

    static boolean waitFor(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int rows(ListView lv) {
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** A finger flicks the list up: DOWN, MOVEs, UP. */
    static void swipeUp(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = Math.min(v.getHeight() - 10, 1200);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 100, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 500, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertRows(Activity a, ListView lv, int n) throws Exception {
        layout(a);
        assertTrue("rows: " + n, waitFor(() -> rows(lv) == n));
        layout(a);
    }

    /** Taps row i (headers not counted); returns the intent it started. */
    static Intent tap(Activity a, ListView lv, int i) {
        layout(a);
        int pos = i + lv.getHeaderViewsCount();
        lv.performItemClick(lv.getChildAt(pos - lv.getFirstVisiblePosition()), pos, lv.getItemIdAtPosition(pos));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Shows the first page, the second after a swipe up, and taps row i; returns the intent it started. */
    static Intent pageAndTap(Activity a, ListView lv, int first, int all, int i) throws Exception {
        assertRows(a, lv, first);
        swipeUp(lv);
        assertRows(a, lv, all);
        return tap(a, lv, i);
    }

    /** A screen as the app's router opens it: a server href (ProtocolPageTool) or a card (RecomViewFactory). */
    static <T extends Activity> T open(Intent i, Class<T> type) {
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    Intent href(String url) {
        ProtocolPageTool.handleServerOrder(host, null, url, 0);
        return shadowOf(host).getNextStartedActivity();
    }

    Intent card(String json) throws Exception {
        RecomViewFactory.getInstance().openRecInfo(host, new RecInfo(new JSONObject(json)));
        return shadowOf(host).getNextStartedActivity();
    }

    static void assertOpensBook(Intent i, int bookId) {
        assertEquals(BookIntroductionActivity.class.getName(), i.getComponent().getClassName());
        Object b = i.getParcelableExtra("BOOKINFO_KEY");
        assertEquals(bookId, b instanceof BookInfo ? ((BookInfo) b).getBookId() : b instanceof RecInfo ? ((RecInfo) b).getId() : i.getIntExtra("bookid", 0));
    }

    @Test public void rankTabsFromStartDataPageAndOpenBook() throws Exception {
        StartupManager.getInstance(host).refresh(true);
        assertTrue("rank tabs of the start data", waitFor(() -> StartGetData.getRankTabs().size() == 3));
        BookRankActivity a = open(href("/book60/auto?funid=4002"), BookRankActivity.class);
        ListView lv = a.findViewById(com.jb.kdbook.R.id.viewGroup).findViewById(com.jb.kdbook.R.id.listview);
        // 人气榜: most read first, 4 a page; the fifth most read (10005) opens page 2
        assertOpensBook(pageAndTap(a, lv, 4, 8, 4), 10005);
    }

    @Test public void categoryBooksOfAServerHrefPageAndOpenBook() throws Exception {
        BookCategoryBookListActivity a = open(href("/book60/auto?funid=4516&st=1&name=全部&lid=0&mid=0"), BookCategoryBookListActivity.class);
        ListView lv = a.findViewById(com.jb.kdbook.R.id.viewGroup).findViewById(com.jb.kdbook.R.id.listview);
        assertOpensBook(pageAndTap(a, lv, 4, 8, 4), 10005);
    }

    @Test public void rankCardOpensBookListOf4433() throws Exception {
        BookListActivity a = open(card("{rtype:9,id:3,name:'新书榜',href:'/book60/auto?funid=4433&id=3'}"), BookListActivity.class);
        ListView lv = a.findViewById(com.jb.kdbook.R.id.listview);
        // 新书榜: last updated first; 10005 (2026-09-01) opens page 2
        assertOpensBook(pageAndTap(a, lv, 4, 8, 4), 10005);
    }

    @Test public void topicsListOpensTopicWhoseBooksOpen() throws Exception {
        BookTopicActivity a = open(href("/book60/auto?funid=4005"), BookTopicActivity.class);
        ListView lv = a.findViewById(com.jb.kdbook.R.id.listview);
        assertRows(a, lv, 1);
        swipeUp(lv);
        assertRows(a, lv, 2);
        Intent i = tap(a, lv, 1);
        assertEquals(2, i.getIntExtra("ID", 0));
        assertEquals("想象力没有边界", i.getStringExtra("TITLE"));
        BookTopicItemActivity t = open(i, BookTopicItemActivity.class);
        ListView books = t.findViewById(com.jb.kdbook.R.id.listview);
        assertOpensBook(pageAndTap(t, books, 2, 3, 2), 10004);
    }

    @Test public void limitFreeCardListsFreeBooks() throws Exception {
        LimitFreeActivity a = open(card("{rtype:4,id:0,name:'限时免费',detail:'免费读',href:'/book60/auto?funid=4485'}"), LimitFreeActivity.class);
        ListView lv = a.findViewById(com.jb.kdbook.R.id.listview);
        // a title row, then the free books most read first
        assertRows(a, lv, 3);
        assertRowAt(lv, 1, R.id.cover, R.id.title, R.id.info, R.id.price);
        layout(a);
        lv.getChildAt(3 - lv.getFirstVisiblePosition()).performClick();
        assertOpensBook(shadowOf(a).getNextStartedActivity(), 10005);
    }

    @Test public void announcementCardPagesRankThroughRetrofit() throws Exception {
        BookAnnunciationActivity a = open(card("{rtype:16,id:1,ty:1,href:''}"), BookAnnunciationActivity.class);
        ListView lv = a.findViewById(com.jb.kdbook.R.id.viewGroup).findViewById(com.jb.kdbook.R.id.listview);
        assertRows(a, lv, 4);
        assertRow(lv, R.id.bookcover_imge, R.id.bookname, R.id.bookauthor, R.id.detail);
        assertOpensBook(pageAndTap(a, lv, 4, 8, 0), 10002);
    }

    /** Taps the clickable view that holds the first (or last) view showing the given text. */
    static Intent tapText(Activity a, String text, boolean last) throws Exception {
        layout(a);
        java.util.ArrayList<View> found = found(a.getWindow().getDecorView(), text);
        assertTrue("shows " + text, !found.isEmpty());
        View v = found.get(last ? found.size() - 1 : 0);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test public void categoryTreeOpensACategorysBooks() throws Exception {
        BookCategoryActivity a = Robolectric.buildActivity(BookCategoryActivity.class).setup().get();
        android.widget.LinearLayout tree = a.findViewById(com.jb.kdbook.R.id.ly);
        assertTrue("a block per group", waitFor(() -> tree.getChildCount() == 2));
        // the title of 玄幻 opens it by popularity; its cell below, with both sort tabs
        assertEquals(java.util.Arrays.asList("1", "玄幻", "1", "2", ""), tapText(a, "玄幻", false).getStringArrayListExtra("data"));
        Intent i = tapText(a, "玄幻", true);
        assertEquals(java.util.Arrays.asList("2", "玄幻", "1", "2", "2"), i.getStringArrayListExtra("data"));
        BookCategoryBookListActivity list = open(i, BookCategoryBookListActivity.class);
        ListView lv = list.findViewById(com.jb.kdbook.R.id.viewGroup).findViewById(com.jb.kdbook.R.id.listview);
        // its five books, most read first, the least read on page 2
        assertOpensBook(pageAndTap(list, lv, 4, 5, 4), 10008);
    }

    @Test public void monthlyPackagesOpenTheirBooks() throws Exception {
        MonthlyListActivity a = open(href("/book60/auto?funid=4481"), MonthlyListActivity.class);
        ListView lv = a.findViewById(com.jb.kdbook.R.id.listview);
        assertRows(a, lv, 1);
        assertRow(lv, R.id.ivBookCover, R.id.tvTitle, R.id.tvbuyCount, R.id.tvPrice);
        layout(a);
        // the list's foot asks for more
        lv.getChildAt(lv.getChildCount() - 1).performClick();
        assertRows(a, lv, 2);
        Intent i = tap(a, lv, 1);
        MonthlyDetailActivity d = open(i, MonthlyDetailActivity.class);
        ListView books = d.findViewById(com.jb.kdbook.R.id.listview);
        // 女生包月: the one book of 言情
        assertRows(d, books, 1);
        assertRow(books, R.id.ivBookCover, R.id.tvTitle, R.id.tvCata, R.id.tvDesc);
        OnScreen.check(d.findViewById(com.jb.kdbook.R.id.ok), "立即订购");
        assertOpensBook(tap(d, books, 0), 10003);
        // buying goes to the package's server href: nobody logged in, the server refuses in a popup
        d.findViewById(com.jb.kdbook.R.id.ok).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !found(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "开通失败").isEmpty()));
    }

    @Test public void monthlyIntroOpensOnTheFirstTap() throws Exception {
        MonthlyListActivity a = open(href("/book60/auto?funid=4481"), MonthlyListActivity.class);
        assertRows(a, a.findViewById(com.jb.kdbook.R.id.listview), 1);
        android.widget.TextView intro = a.findViewById(com.jb.kdbook.R.id.tvdescript);
        intro.performClick();
        assertEquals(15, intro.getMaxLines());
    }

    @Test public void ownPackagesOfAUserWithNoneShowTheWayToThem() throws Exception {
        PersonalMonthlyListActivity a = Robolectric.buildActivity(PersonalMonthlyListActivity.class).setup().get();
        assertTrue(waitFor(() -> a.findViewById(com.jb.kdbook.R.id.lynoMonthly).getVisibility() == View.VISIBLE));
        a.findViewById(com.jb.kdbook.R.id.btnToMonthly).performClick();
        assertEquals(MonthlyListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void featuresOpenTheirBooks() throws Exception {
        FeatureActivity a = open(card("{rtype:10,id:0,name:'专题',href:''}"), FeatureActivity.class);
        ListView lv = a.findViewById(R.id.list_view);
        assertRows(a, lv, 1);
        swipeUp(lv);
        assertRows(a, lv, 2);
        assertRow(lv, R.id.feature_img, R.id.feature_title, R.id.feature_summary);
        Intent i = tap(a, lv, 0);
        assertEquals(1, i.getIntExtra("featureId", 0));
        FeatureDetailActivity d = open(i, FeatureDetailActivity.class);
        ListView books = d.findViewById(R.id.list_view);
        assertRows(d, books, 3);
        assertRow(books, R.id.book_cover, R.id.book_name, R.id.book_author, R.id.book_summary);
        assertOpensBook(tap(d, books, 1), 10003);
        // a feature the server no longer has: the failure shows, not an endless spinner
        FeatureDetailActivity gone = open(i.putExtra("featureId", 999), FeatureDetailActivity.class);
        assertTrue(waitFor(() -> gone.findViewById(R.id.net_fail).getVisibility() == View.VISIBLE));
    }

    /** The device's automatic login (as the start screen does); the profile the account screens load, given here. */
    static void logIn() throws Exception {
        GGLoginInfo login = Http.http.createApi(UserRequest.class).autoLogin(RequestImpl.getAutoLogin()).blockingFirst();
        AppConfig.setBuglyUid(String.valueOf(login.getGgid()));
        AppConfig.loginPassword = login.getPass();
        GGUserInfo user = new GGUserInfo();
        user.setGgid(String.valueOf(login.getGgid()));
        java.lang.reflect.Field f = UserInfoHolder.class.getDeclaredField("userInfo");
        f.setAccessible(true);
        f.set(UserManager.getInstance(), user);
    }

    @Test public void discussionTopicShowsItsBooksAndAPostedComment() throws Exception {
        TopicActivity a = open(card("{rtype:21,id:1,name:'冬夜暖心书单',href:''}"), TopicActivity.class);
        ListView lv = a.findViewById(R.id.lsv);
        layout(a);
        assertTrue("the topic's books", waitFor(() -> lv.getHeaderViewsCount() == 1));
        assertOpensBook(tapText(a, "第七次晴天", true), 10003);

        logIn();
        try {
        EditText edit = a.findViewById(R.id.topic_comment_content);
        assertFalse("发表 waits for a comment", a.findViewById(R.id.topic_comment_publish).isEnabled());
        edit.setText("冬天读《灯塔街》正合适");
        assertTrue(a.findViewById(R.id.topic_comment_publish).isEnabled());
        a.findViewById(R.id.topic_comment_publish).performClick();
        layout(a);
        assertTrue("the comment shows", waitFor(() -> { layout(a); return !found(lv, "冬天读《灯塔街》正合适").isEmpty(); }));
        // a praise counts on the comment
        android.widget.Button praise = lv.findViewById(R.id.item_praise_btn);
        praise.performClick();
        assertTrue(waitFor(() -> { layout(a); return "1".equals(((android.widget.Button) lv.findViewById(R.id.item_praise_btn)).getText().toString()); }));
        // it is kept: the topic opened again lists it
        TopicActivity again = open(card("{rtype:21,id:1,name:'冬夜暖心书单',href:''}"), TopicActivity.class);
        layout(again);
        assertTrue(waitFor(() -> { layout(again); return !found(again.findViewById(R.id.lsv), "冬天读《灯塔街》正合适").isEmpty(); }));
        } finally {
            UserManager.getInstance().logout();
        }
    }

    @Test public void topicCommentsPageOnScrolling() throws Exception {
        logIn();
        try {
            TopicActivity a = open(card("{rtype:21,id:2,name:'想象力没有边界',href:''}"), TopicActivity.class);
            ListView lv = a.findViewById(R.id.lsv);
            assertTrue(waitFor(() -> lv.getHeaderViewsCount() == 1));
            EditText edit = a.findViewById(R.id.topic_comment_content);
            for (int i = 1; i <= 11; i++) {
                edit.setText("第" + i + "条");
                a.findViewById(R.id.topic_comment_publish).performClick();
                assertTrue(waitFor(() -> edit.getText().length() == 0));
            }
            TopicActivity again = open(card("{rtype:21,id:2,name:'想象力没有边界',href:''}"), TopicActivity.class);
            ListView list = again.findViewById(R.id.lsv);
            // ten a page, newest first: the first comment comes with page 2
            assertRows(again, list, 10);
            assertEquals("第2条", lastComment(list));
            swipeUp(list);
            assertRows(again, list, 11);
            assertEquals("第1条", lastComment(list));
        } finally {
            UserManager.getInstance().logout();
        }
    }

    static String lastComment(ListView lv) {
        return ((TopicComment) lv.getItemAtPosition(lv.getHeaderViewsCount() + rows(lv) - 1)).getCommentContent();
    }

    static java.util.ArrayList<View> found(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /** The shared top bar: the back area and the buttons the screen leaves shown. */
    public static void assertTopBar(Activity a) {
        for (int id : new int[]{R.id.lyleft, R.id.selection, R.id.search, R.id.setting, R.id.sign_desc, R.id.flyt_share}) {
            View v = a.findViewById(id);
            if (id == R.id.lyleft || v.getVisibility() == View.VISIBLE) OnScreen.assertSeen(a.getResources().getResourceEntryName(id), v);
        }
    }

    /** The first view with the id that the screen shows. */
    public static View shown(View v, int id) {
        if (v.getId() == id && v.isShown()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** A book row: a narrow cover, and beside it the given texts one under the other. */
    static void assertRow(ListView lv, int cover, int... texts) {
        assertRowAt(lv, 0, cover, texts);
    }

    /** Row i (headers not counted) is a book row. */
    public static void assertRowAt(ListView lv, int i, int cover, int... texts) {
        OnScreen.assertSeen("list", lv);
        View row = lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
        View c = row.findViewById(cover);
        OnScreen.assertSeen("cover", c);
        assertTrue("a narrow cover", c.getWidth() < row.getWidth() / 3);
        int[] at = new int[2];
        c.getLocationInWindow(at);
        int right = at[0] + c.getWidth(), bottom = 0;
        for (int id : texts) {
            View t = row.findViewById(id);
            OnScreen.assertSeen(row.getResources().getResourceEntryName(id), t);
            t.getLocationInWindow(at);
            assertTrue(row.getResources().getResourceEntryName(id) + " beside the cover, under the one before", at[0] >= right && at[1] >= bottom);
            bottom = at[1] + t.getHeight();
        }
    }

    @Test public void listScreensShowTheirBarTabsAndRows() throws Exception {
        BookListActivity list = open(card("{rtype:9,id:3,name:'新书榜',href:'/book60/auto?funid=4433&id=3'}"), BookListActivity.class);
        ListView lv = list.findViewById(com.jb.kdbook.R.id.listview);
        assertRows(list, lv, 4);
        assertTopBar(list);
        assertRow(lv, R.id.categoryitem_bookcover, R.id.categoryitem_bookname, R.id.categoryitem_bookauthor, R.id.categoryitem_rank_newest);

        StartupManager.getInstance(host).refresh(true);
        assertTrue(waitFor(() -> StartGetData.getRankTabs().size() == 3));
        BookRankActivity rank = open(href("/book60/auto?funid=4002"), BookRankActivity.class);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) rank.findViewById(R.id.nalayout)).getChildAt(1);
        assertEquals(3, tabs.getChildCount());
        for (int i = 0; i < 3; i++) OnScreen.assertSeen("rank tab " + i, tabs.getChildAt(i));
        ListView ranked = rank.findViewById(com.jb.kdbook.R.id.viewGroup).findViewById(com.jb.kdbook.R.id.listview);
        assertRows(rank, ranked, 4);
        assertRow(ranked, R.id.bookcover, R.id.bookname, R.id.bookauthor, R.id.read_count_tv, R.id.rank_newest_time_tv);

        BookTopicItemActivity topic = open(href("/book60/auto?funid=4006&specid=2&titl=想象力没有边界"), BookTopicItemActivity.class);
        ListView books = topic.findViewById(com.jb.kdbook.R.id.listview);
        assertRows(topic, books, 2);
        assertRow(books, R.id.topicitem_bookcover, R.id.topicitem_bookname, R.id.topicitem_author, R.id.topicitem_category);
        // super recommendations: the bar is no longer empty, its back shows; a book row under the list's title
        com.norrobex.superbook.SuperBookActivity sup = open(href("/book60/auto?funid=4454"), com.norrobex.superbook.SuperBookActivity.class);
        assertTopBar(sup);
        ListView supList = sup.findViewById(com.jb.kdbook.R.id.listview);
        assertTrue(waitFor(() -> rows(supList) > 1));
        layout(sup);
        assertRowAt(supList, 1, R.id.bookcover, R.id.bookname, R.id.bookauthor, R.id.bookbrief);
    }

    @Test public void topicMonthlyAppCentreAndCategoryControlsShow() throws Exception {
        TopicActivity topic = open(card("{rtype:21,id:1,name:'冬夜暖心书单',href:''}"), TopicActivity.class);
        OnScreen.assertSeen("comment input", topic.findViewById(R.id.topic_comment_content));
        OnScreen.assertSeen("publish", topic.findViewById(R.id.topic_comment_publish));

        MonthlyListActivity monthly = open(href("/book60/auto?funid=4481"), MonthlyListActivity.class);
        assertTrue("the list loaded", waitFor(() -> monthly.findViewById(R.id.bookbriefexpand).isShown()));
        OnScreen.assertSeen("description's arrow", monthly.findViewById(R.id.bookbriefexpand));

        Intent apps = new Intent(host, com.norrobex.appcenter.AppCenterActivity.class).putExtra("appCenter_funid", 4495);
        com.norrobex.appcenter.AppCenterActivity centre = open(apps, com.norrobex.appcenter.AppCenterActivity.class);
        ListView appList = centre.findViewById(com.jb.kdbook.R.id.listview);
        assertRows(centre, appList, 3);
        OnScreen.assertSeen("download", appList.getChildAt(0).findViewById(R.id.linearDown));

        BookCategoryActivity category = Robolectric.buildActivity(BookCategoryActivity.class).setup().get();
        assertTrue(waitFor(() -> !found(category.findViewById(com.jb.kdbook.R.id.ly), "言情").isEmpty()));
        // the last category's cell, below the fold of a scrolling page, with its name in an opaque colour
        java.util.ArrayList<View> cells = found(category.findViewById(com.jb.kdbook.R.id.ly), "言情");
        android.widget.TextView cell = (android.widget.TextView) cells.get(cells.size() - 1);
        OnScreen.assertSeen("category cell", cell);
        assertEquals(0xFF, cell.getCurrentTextColor() >>> 24);
    }

    @Test public void filterDialogOpensResultsThatPage() throws Exception {
        // a filter card (rtype 18) asks the host for the filter dialog
        card("{rtype:18,id:0,name:'筛选',href:''}");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SelectionDialog && dialog.isShowing());
        // the server's options are kept for the next time it opens
        assertTrue(waitFor(() -> LocalSettings.getInstance().getString("selection_dialog_data", "").contains("玄幻")));
        // its buttons say what they do; a chosen option (不限 of the words, at first) stands out from the others
        OnScreen.check(dialog.findViewById(R.id.button_reset), "重置");
        OnScreen.check(dialog.findViewById(R.id.button_ok), "确定");
        ViewGroup words = dialog.findViewById(R.id.words_lab);
        android.widget.TextView chosen = words.getChildAt(0).findViewById(R.id.label_text), other = words.getChildAt(1).findViewById(R.id.label_text);
        OnScreen.check(chosen, "不限");
        assertTrue(chosen.isSelected() && !other.isSelected() && chosen.getCurrentTextColor() != other.getCurrentTextColor());
        dialog.findViewById(R.id.button_ok).performClick();
        SelectionerResultActivity a = open(shadowOf(host).getNextStartedActivity(), SelectionerResultActivity.class);
        ListView lv = a.findViewById(R.id.listview);
        assertRows(a, lv, 4);
        assertRow(lv, R.id.bookcover, R.id.bookname, R.id.bookauthor, R.id.bookbrief);
        // 男生 (the first group, chosen at first) most read first
        assertOpensBook(pageAndTap(a, lv, 4, 7, 3), 10005);

        SelectionDialog next = new SelectionDialog(host);
        ViewGroup groups = next.findViewById(R.id.category_big_lab);
        assertEquals(2, groups.getChildCount());
    }
}
