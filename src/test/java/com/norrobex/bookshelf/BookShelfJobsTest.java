package com.norrobex.bookshelf;

import jb.activity.mbook.OnScreen;
import jb.activity.mbook.TestPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.jb.kdbook.R;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.bookrecord.BookRecord;
import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.readpage.BookReadActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shelf tab: books from books.db newest read first, tap opens the reader, long press and batch delete. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfJobsTest {

    /** The app opens books.db once a process (StartupManager); each test has its own app folder, so reopen it there. */
    @org.junit.Before
    public void openDatabaseOfThisTest() throws Exception {
        TestPhone.openBooks();
    }

    static File book(String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "books");
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write("第一章 开始\n这是一本测试用的书。\n".getBytes("UTF-8"));
        out.close();
        return f;
    }

    static long addLocal(File f, int format, long readTime) {
        BookDatabase db = BookDatabase.getInstance();
        db.open(RuntimeEnvironment.getApplication());
        BookRecord r = db.createBookRecordSimple(f.getName(), f.getPath(), format);
        r.addTime = new Date(readTime);
        return db.insertBook(r);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView shelf(BookFragmentActivity a) {
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_book_shelf);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        idle();
        return rv;
    }

    @Test
    public void shelfListsBooksNewestReadFirstAndTapOpensReader() throws Exception {
        File older = book("旧书.txt");
        File newer = book("新书.txt");
        addLocal(older, 2, 1000L);
        addLocal(newer, 2, 5000L);

        BookFragmentActivity a = Robolectric.buildActivity(BookFragmentActivity.class).setup().get();
        idle();
        RecyclerView rv = shelf(a);
        assertEquals(3, rv.getAdapter().getItemCount());
        TextView first = (TextView) rv.getChildAt(0).findViewById(R.id.bsBookName);
        assertEquals("新书.txt", first.getText().toString());

        rv.getChildAt(0).performClick();
        idle();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(BookReadActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("url"), started.getStringExtra("url").contains(newer.getPath()));
    }

    static void confirm() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ConfirmDialog);
        d.findViewById(R.id.button_ok).performClick();
        idle();
    }

    @Test
    public void longPressDeleteTakesTheBookOffTheShelf() throws Exception {
        addLocal(book("留下.txt"), 2, 1000L);
        addLocal(book("删掉.txt"), 2, 5000L);
        BookFragmentActivity a = Robolectric.buildActivity(BookFragmentActivity.class).setup().get();
        idle();
        RecyclerView rv = shelf(a);
        rv.getChildAt(0).performLongClick();
        idle();
        android.app.DialogFragment menu = (android.app.DialogFragment) a.getFragmentManager().findFragmentByTag("EditBookDialog");
        android.view.View dialogView = menu.getDialog().getWindow().getDecorView();
        assertEquals(android.view.View.GONE, dialogView.findViewById(R.id.ll_detail).getVisibility());
        dialogView.findViewById(R.id.ll_delete).performClick();
        idle();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.bookshelffragment_5), ((TextView) d.findViewById(R.id.confirm_message)).getText().toString());
        OnScreen.assertSeen(d.findViewById(R.id.confirm_message), d.findViewById(R.id.rl_check),
                d.findViewById(R.id.button_ok), d.findViewById(R.id.button_cancel));
        confirm();
        rv = shelf(a);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("留下.txt", ((TextView) rv.getChildAt(0).findViewById(R.id.bsBookName)).getText().toString());
        assertEquals(1, BookDatabase.getInstance().getBooksForCurrentUser().size());
    }

    @Test
    public void batchDeleteRemovesTheSelectedBooks() throws Exception {
        addLocal(book("一.txt"), 2, 1000L);
        addLocal(book("二.txt"), 2, 2000L);
        addLocal(book("三.txt"), 2, 3000L);
        BookFragmentActivity a = Robolectric.buildActivity(BookFragmentActivity.class).setup().get();
        idle();
        OnScreen.assertSeen(a.findViewById(R.id.iv_sign_topview), a.findViewById(R.id.center_title), a.findViewById(R.id.fl_shelf_setting),
                a.findViewById(R.id.imv_mission_page), a.findViewById(R.id.imv_mission_close));
        a.findViewById(R.id.fl_shelf_setting).performClick();
        idle();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_multi_manage).performClick();
        idle();
        OnScreen.assertSeen(a.findViewById(R.id.batch_delete), a.findViewById(R.id.batch_cancel));
        assertEquals("the batch bar covers the shelf bar", a.findViewById(R.id.topview).getHeight(),
                a.findViewById(R.id.batchTopView).getHeight());
        RecyclerView rv = shelf(a);
        rv.getChildAt(0).performClick();
        rv.getChildAt(2).performClick();
        idle();
        a.findViewById(R.id.batch_delete).performClick();
        idle();
        confirm();
        // out of batch mode the shelf reaches down to the tab bar again
        android.view.View books = a.findViewById(R.id.bookshelf), tabs = a.findViewById(R.id.bookstore_llyt_tabbar);
        OnScreen.check(tabs, a.getString(R.string.areaA_tab_shelf));
        int[] booksAt = new int[2], tabsAt = new int[2];
        books.getLocationInWindow(booksAt);
        tabs.getLocationInWindow(tabsAt);
        assertEquals(tabsAt[1], booksAt[1] + books.getHeight());
        rv = shelf(a);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("二.txt", ((TextView) rv.getChildAt(0).findViewById(R.id.bsBookName)).getText().toString());
    }

    @org.junit.After
    public void stopServer() {
        stubs.bookserver.BookServer.stop();
    }

    @Test
    public void lastCellOffersImportAndTheServersRecommendations() throws Exception {
        stubs.bookserver.BookServer.start(android.net.Uri.parse(
                RuntimeEnvironment.getApplication().getString(R.string.server_base_url)).getPort());
        java.lang.reflect.Field once = BookshelfRecommend.class.getDeclaredField("instance");
        once.setAccessible(true);
        once.set(null, null);
        BookFragmentActivity a = Robolectric.buildActivity(BookFragmentActivity.class).setup().get();
        long end = System.currentTimeMillis() + 10000;
        // the reply of funid 4596 is stored for the dialog (until then it shows a built-in list)
        while (com.norrobex.prefs.LocalSettings.getInstance().getString("bookshelf_add_dialog_data", "").isEmpty()) {
            assertTrue("no 4596 reply", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
        RecyclerView rv = shelf(a);
        assertEquals(1, rv.getAdapter().getItemCount());
        rv.getChildAt(0).performClick();
        idle();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(d instanceof RecommendDialog);
        android.view.ViewGroup list = (android.view.ViewGroup) d.findViewById(R.id.item_list);
        assertEquals(3, list.getChildCount());
        RecommendItemView importItem = (RecommendItemView) list.getChildAt(0);
        assertEquals(a.getString(R.string.bookshelfrecomdialog_1), importItem.title.getText().toString());
        assertEquals("其他女生也收藏", ((RecommendItemView) list.getChildAt(2)).title.getText().toString());
        OnScreen.assertSeen(importItem.findViewById(R.id.rd_bg), list.getChildAt(2).findViewById(R.id.rd_title));
        importItem.findViewById(R.id.rd_bg).performClick();
        idle();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(jb.activity.mbook.business.bookimport.activity.BookImportActivity.class.getName(),
                started.getComponent().getClassName());
    }

    @Test
    public void bannerShowsTheServersBannersAndATapOpensTheBook() throws Exception {
        stubs.bookserver.BookServer.start(android.net.Uri.parse(
                RuntimeEnvironment.getApplication().getString(R.string.server_base_url)).getPort());
        // a phone has an ANDROID_ID, Robolectric's device none: AppInfo reads it as imei
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "3f1c0a9e5b7d2468");
        jb.activity.mbook.device.AppInfo.init(RuntimeEnvironment.getApplication());
        // the three banners kept from the last start show first, then give way to the server's three
        String kept = "{\"id\":10009,\"name\":\"kept\",\"imgsrc\":\"kept.jpg\",\"rtype\":1,\"anime\":1,\"href\":\"\"}";
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_bookshelfbannerdata", 0).edit()
                .putString("banner_", "[" + kept + "," + kept + "," + kept + "]").commit();
        BookFragmentActivity a = Robolectric.buildActivity(BookFragmentActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.gg_viewpager);
        java.lang.reflect.Field shown = jb.activity.mbook.ui.widget.NorroBexBanner.class.getDeclaredField("banners");
        shown.setAccessible(true);
        java.util.List<?> banners = (java.util.List<?>) shown.get(a.findViewById(R.id.gg_banner));
        long end = System.currentTimeMillis() + 10000;
        while (pager.getAdapter() == null || pager.getAdapter().getCount() == 0
                || "kept.jpg".equals(((jb.activity.mbook.bean.book.ShelfBannerBean) banners.get(0)).getImgsrc())) {
            assertTrue("no banners from the server", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
        a.findViewById(R.id.bookstore_llyt_shelf).performClick(); // an empty shelf opens on the recommendations
        idle();
        OnScreen.assertSeen(pager);
        int[] box = new int[2], grid = new int[2];
        a.findViewById(R.id.banner).getLocationInWindow(box);
        a.findViewById(R.id.rv_book_shelf).getLocationInWindow(grid);
        assertTrue("the banner lies above the grid", box[1] + a.findViewById(R.id.banner).getHeight() <= grid[1]);
        android.view.View first = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Integer.valueOf(0).equals(pager.getChildAt(i).getTag())) first = pager.getChildAt(i);
        }
        assertNotNull(first);
        final android.widget.ImageView picture = (android.widget.ImageView) first.findViewById(R.id.iv);
        while (shadowOf(picture.getDrawable()).getCreatedFromResId() == R.drawable.bg_banner_default) {
            assertTrue("the banner's picture never came", System.currentTimeMillis() < end + 10000);
            Thread.sleep(20);
            idle();
        }
        first.performClick();
        idle();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(com.norrobex.introduction.BookIntroductionActivity.class.getName(), started.getComponent().getClassName());
        // the server's first banner: the catalogue's most read book
        assertEquals(10002, ((com.norrobex.protocol.data.RecInfo) started.getParcelableExtra("BOOKINFO_KEY")).getId());
    }

    static boolean waitFor(java.util.concurrent.Callable<Boolean> cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle();
            if (cond.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void aBookSentUpComesBackBySyncOnAFreshInstall() throws Exception {
        android.app.Application app = TestPhone.start();
        com.norrobex.startup.StartupManager.getInstance(app).initSdks(app); // as the start screen does first
        signIn("100001");
        // added on its page: the shelf is sent up at once
        Intent page = new Intent(RuntimeEnvironment.getApplication(), com.norrobex.introduction.BookIntroductionActivity.class)
                .putExtra("BOOKINFO_KEY", new com.norrobex.protocol.data.RecInfo(new org.json.JSONObject().put("rtype", 1).put("id", 10003).put("name", "第七次晴天")));
        android.app.Activity detail = Robolectric.buildActivity(com.norrobex.introduction.BookIntroductionActivity.class, page).setup().get();
        stubs.bookserver.State.User user = stubs.bookserver.BookServer.state().user("100001");
        assertTrue(waitFor(() -> ((TextView) detail.findViewById(R.id.tv_book_author)).getText().length() > 0, 10000));
        detail.findViewById(R.id.btn_add_shelf).performClick();
        assertTrue("sent up", waitFor(() -> user.shelf.containsKey(10003), 10000));
        assertTrue(waitFor(() -> !BookshelfManager.syncing, 10000));

        // a fresh install: no books, a new process; the user logs in after the start and syncs from the shelf's menu
        RuntimeEnvironment.getApplication().deleteDatabase("books.db");
        TestPhone.openBooks();
        for (String name : new String[] {"instance", "uploadFlags"}) {
            java.lang.reflect.Field f = BookshelfManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        signIn("");
        BookFragmentActivity a = Robolectric.buildActivity(BookFragmentActivity.class).setup().get();
        a.findViewById(R.id.bookstore_llyt_shelf).performClick();
        idle();
        assertEquals(1, shelf(a).getAdapter().getItemCount());
        signIn("100001");
        a.findViewById(R.id.fl_shelf_setting).performClick();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sync_book).performClick();
        assertTrue(waitFor(() -> a.getString(R.string.tips_uploaded).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue("the shelf lists the book again", waitFor(() -> shelf(a).getAdapter().getItemCount() == 2
                && "第七次晴天".equals(((TextView) shelf(a).getChildAt(0).findViewById(R.id.bsBookName)).getText().toString()), 10000));
        signIn("");
    }

    /** The user a login leaves (kept for the next start too); "" for none. */
    static void signIn(String ggid) {
        com.norrobex.AppConfig.setBuglyUid(ggid);
        com.norrobex.prefs.UserInfoPrefs.getInstance().saveUserInfo();
    }
}
