package com.norrobex.recom;

import jb.activity.mbook.TestPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import jb.activity.mbook.R;
import jb.activity.mbook.ViewFactory.RecomListAdapter;
import jb.activity.mbook.business.setting.skin.SkinResources;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubs.bookserver.BookServer;

/**
 * The bookstore home: the recommendations (4673) and category (4480) tabs filled from the
 * server's feed, a card view for each block's style (PNGs under target/screens), and where a click on
 * each kind of card goes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
public class BookstoreHomeTest {
    static int port() {
        return android.net.Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_base_url)).getPort();
    }

    @Before public void up() throws Exception {
        Context app = TestPhone.start();
    }

    @After public void down() { BookServer.stop(); }

    static boolean waitFor(Callable<Boolean> cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Opens the main screen's tab: the page it shows. */
    static View open(BookFragmentActivity main, int tabId) {
        main.findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup box = main.findViewById(R.id.lyBookCity);
        View shown = null;
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i).getVisibility() == View.VISIBLE) shown = box.getChildAt(i);
        }
        assertNotNull(shown);
        return shown;
    }

    /** Opens the main screen's tab and waits for the server's first page of blocks. */
    static ListView tab(BookFragmentActivity main, int tabId) throws Exception {
        ListView list = open(main, tabId).findViewById(R.id.lsv);
        assertNotNull(list);
        final ListView l = list;
        assertTrue("the server's blocks fill the tab", waitFor(() -> blocks(l).size() > 0, 10000));
        return list;
    }

    static List<DCRecList> blocks(ListView list) {
        return ((RecomListAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getData();
    }

    /** The view the adapter shows for the first block of that style. */
    static View card(ListView list, int style) {
        List<DCRecList> blocks = blocks(list);
        for (int i = 0; i < blocks.size(); i++) {
            if (blocks.get(i).getStyle() == style) return list.getAdapter().getView(i, null, list);
        }
        throw new AssertionError("no block of style " + style);
    }

    static void layout(View v, int w) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, w, v.getMeasuredHeight());
    }

    /** Draws v, 720 px wide and h high (0: as high as it wants), into target/screens/name.png. */
    static void png(View v, String name, int h) throws Exception {
        if (h == 0) {
            layout(v, 720);
        } else {
            v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 720, h);
        }
        Bitmap bmp = Bitmap.createBitmap(720, Math.max(1, v.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xffffffff);
        v.draw(new Canvas(bmp));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static BookFragmentActivity main() {
        return Robolectric.buildActivity(BookFragmentActivity.class).setup().get();
    }

    @Test public void tabsFillFromTheServerAndShowEachBlockByItsStyle() throws Exception {
        BookFragmentActivity main = main();
        ListView recom = tab(main, R.id.bookstore_llyt_recommend);
        TextView recomText = main.findViewById(R.id.bookstore_tv_recommend);
        assertEquals(SkinResources.getTabBarSelectedColor(main), recomText.getCurrentTextColor());
        assertEquals(SkinResources.getTabBarNormalColor(main), ((TextView) main.findViewById(R.id.bookstore_tv_shelf)).getCurrentTextColor());

        Map<Integer, Class<?>> styles = new LinkedHashMap<>();
        styles.put(1, BookRecomBannerView.class);
        styles.put(104, jb.activity.mbook.ViewFactory.HorizontalFlagBookView.class);
        styles.put(108, jb.activity.mbook.ViewFactory.BookRecomTexkLink.class);
        styles.put(106, jb.activity.mbook.ViewFactory.BookRecomTitleView.class);
        styles.put(8, BookRecomStart.class);
        styles.put(7, BookRecomTextLinkItem.class);
        for (Map.Entry<Integer, Class<?>> s : styles.entrySet()) {
            View v = card(recom, s.getKey());
            assertEquals(s.getValue(), v.getClass());
            png(v, "home-style-" + s.getKey(), 0);
        }

        // the second page of blocks comes when the list reaches its end
        int first = blocks(recom).size();
        assertEquals("a page of blocks, the first the blank style 0 that starts the feed anew", 10, first);
        assertEquals(0, blocks(recom).get(0).getStyle());
        View footer = recom.getAdapter().getView(recom.getAdapter().getCount() - 1, null, recom);
        assertTrue(footer instanceof com.norrobex.view.ListViewBottom);
        footer.performClick();
        assertTrue(waitFor(() -> blocks(recom).size() > first, 10000));
        View special = card(recom, 13);
        assertEquals(com.norrobex.special.BookSpecialBookView.class, special.getClass());
        png(special, "home-style-13", 0);
        View row = clickable(special, new ArrayList<>()).get(0);
        assertTrue("a book's row is there to be tapped", row.getHeight() > 0);
        View free = card(recom, 12);
        assertEquals(com.norrobex.free.BookFreeBookView.class, free.getClass());
        png(free, "home-style-12", 0);
        assertTrue(clickable(free, new ArrayList<>()).get(0).getHeight() > 0);

        ListView category = tab(main, R.id.bookstore_llyt_classify);
        View c = card(category, 122);
        assertEquals(com.norrobex.category.BookCategoryView.class, c.getClass());
        png(c, "category-style-122", 0);
        assertEquals(SkinResources.getTabBarSelectedColor(main), ((TextView) main.findViewById(R.id.bookstore_tv_classify)).getCurrentTextColor());
    }

    /** The view of the block with that style and title. */
    static View card(ListView list, int style, String title) {
        List<DCRecList> blocks = blocks(list);
        for (int i = 0; i < blocks.size(); i++) {
            DCRecList b = blocks.get(i);
            if (b.getStyle() == style && title.equals(b.getTitle())) {
                View v = list.getAdapter().getView(i, null, list);
                layout(v, 720);
                return v;
            }
        }
        throw new AssertionError("no block " + style + " " + title);
    }

    /** The views in v (v too) that take a click, in layout order. */
    static List<View> clickable(View v, List<View> into) {
        if (v.hasOnClickListeners()) into.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clickable(((ViewGroup) v).getChildAt(i), into);
        }
        return into;
    }

    static Intent click(Activity a, View v) {
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    static void opens(Intent i, Class<?> screen) {
        assertNotNull("a screen opens for " + screen.getSimpleName(), i);
        assertEquals(screen.getName(), i.getComponent().getClassName());
    }

    /** The book and the next page of blocks. */
    static ListView home(BookFragmentActivity main) throws Exception {
        ListView recom = tab(main, R.id.bookstore_llyt_recommend);
        int first = blocks(recom).size();
        recom.getAdapter().getView(recom.getAdapter().getCount() - 1, null, recom).performClick();
        assertTrue(waitFor(() -> blocks(recom).size() > first, 10000));
        return recom;
    }

    @Test public void aBookCardOpensTheBookDetail() throws Exception {
        BookFragmentActivity main = main();
        ListView recom = tab(main, R.id.bookstore_llyt_recommend);
        View grid = card(recom, 104, "热门推荐");
        List<View> books = clickable(grid, new ArrayList<>());
        assertEquals(4, books.size());
        Intent i = click(main, books.get(0));
        opens(i, com.norrobex.introduction.BookIntroductionActivity.class);
        RecInfo book = i.getParcelableExtra("BOOKINFO_KEY");
        assertEquals(10002, book.getId()); // the most read book comes first
    }

    @Test public void eachOtherCardReachesItsScreen() throws Exception {
        BookFragmentActivity main = main();
        ListView recom = home(main);
        List<View> links = clickable(card(recom, 108, "发现"), new ArrayList<>());
        Map<String, Intent> opened = new LinkedHashMap<>();
        for (View link : links) {
            String name = ((TextView) link).getText().toString();
            if (!name.equals("书城公告")) opened.put(name, click(main, link)); // that one waits for the server: subFeeds...
        }

        opens(opened.get("活动专区"), com.norrobex.special.BookSpecialActivity.class);
        assertEquals(4547, opened.get("活动专区").getIntExtra("funid", 0));
        opens(opened.get("免费好书"), BookRecomActivity.class);
        assertEquals(4300, opened.get("免费好书").getIntExtra("funid", 0));
        opens(opened.get("包月专区"), com.norrobex.monthly.MonthlyListActivity.class); // by the server href's funid
        opens(opened.get("超级推荐"), com.norrobex.superbook.SuperBookActivity.class);
        opens(opened.get("精选专题"), jb.activity.mbook.business.feature.FeatureActivity.class);
        opens(opened.get("排行公告"), com.norrobex.annunciation.BookAnnunciationActivity.class);
        opens(opened.get("冬夜暖心书单"), jb.activity.mbook.business.topic.TopicActivity.class);
        assertEquals(1, opened.get("冬夜暖心书单").getIntExtra("topicId", 0));
        opens(opened.get("都市"), com.norrobex.search.SearchRecomActivity.class);
        assertEquals("都市", opened.get("都市").getStringExtra("search_key_word"));
        opens(opened.get("作品展示页"), com.norrobex.webView.X5WebViewActivity.class);
        assertTrue(opened.get("作品展示页").getStringExtra("url").endsWith("/share/book/10001"));
        // rtype 18 opens the filter dialog of the host (DialogPresenter.showSelectionDialog)
        assertEquals(null, opened.get("分类筛选"));
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof jb.activity.mbook.business.selecter.dialog.SelectionDialog);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        View page = recom;
        while (page.findViewById(R.id.selection) == null) page = (View) page.getParent(); // the tab's page with its top bar
        page.findViewById(R.id.selection).performClick(); // the top bar's filter button
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof jb.activity.mbook.business.selecter.dialog.SelectionDialog);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

        Intent topic = click(main, clickable(card(recom, 7, "专题"), new ArrayList<>()).get(0));
        opens(topic, com.norrobex.topic.BookTopicItemActivity.class);
        assertEquals(1, topic.getIntExtra("ID", 0));
        Intent rank = click(main, card(recom, 106, "热门推荐"));
        opens(rank, com.norrobex.activity.BookListActivity.class);
        assertEquals(4433, rank.getIntExtra("funid", 0));
        opens(click(main, card(recom, 106, "限时免费")), com.norrobex.limitFree.LimitFreeActivity.class);
        Intent comic = click(main, clickable(card(recom, 104, "漫画"), new ArrayList<>()).get(0));
        opens(comic, app.activity.mbook.business.comic.ComicIntroduceActivity.class);
        assertEquals("comic_501", comic.getStringExtra("comic_id"));

        ListView category = tab(main, R.id.bookstore_llyt_classify);
        List<View> cats = clickable(card(category, 122, "男生"), new ArrayList<>());
        assertTrue("the group's title is there to be tapped", cats.get(0).getHeight() > 0);
        Intent all = click(main, cats.get(0));
        opens(all, com.norrobex.category.BookCategoryBookListActivity.class);
        Intent one = click(main, cats.get(1));
        opens(one, com.norrobex.category.BookCategoryBookListActivity.class);
        assertEquals("都市", one.getStringArrayListExtra("data").get(1));
    }

    @Test public void theHomesLinksReachTheRanksTopicsRankListsAndTheAppCentre() throws Exception {
        com.norrobex.startup.StartupManager.getInstance(RuntimeEnvironment.getApplication()).initSdks(RuntimeEnvironment.getApplication());
        BookFragmentActivity main = main();
        assertTrue("the start data opens the app centre", waitFor(() -> com.norrobex.AppConfig.startGetDataTask.getAppOnOff() == 0, 10000));
        Map<String, View> links = new LinkedHashMap<>();
        for (View v : clickable(card(tab(main, R.id.bookstore_llyt_recommend), 108, "发现"), new ArrayList<>())) links.put(((TextView) v).getText().toString(), v);
        opens(click(main, links.get("排行榜")), com.norrobex.rank.BookRankActivity.class);
        opens(click(main, links.get("往期专题")), com.norrobex.topic.BookTopicActivity.class);
        Intent lists = click(main, links.get("全部榜单"));
        opens(lists, jb.activity.mbook.business.ranklist.RankListActivity.class);
        assertEquals(4002, lists.getIntExtra("funid", 0));
        Intent apps = click(main, links.get("免费赚咕噜"));
        opens(apps, com.norrobex.appcenter.AppCenterActivity.class);
        assertEquals(4495, apps.getIntExtra("appCenter_funid", 0));
    }

    static View child(ViewGroup g, Class<?> type) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (type.isInstance(c)) return c;
            if (c instanceof ViewGroup && child((ViewGroup) c, type) != null) return child((ViewGroup) c, type);
        }
        return null;
    }

    static void screen(Activity a, String name) throws Exception {
        png(a.getWindow().getDecorView(), name, 1280);
    }

    @Test public void subFeedsShowTheServersBlocks() throws Exception {
        BookFragmentActivity main = main();
        ListView recom = tab(main, R.id.bookstore_llyt_recommend);
        Map<String, View> links = new LinkedHashMap<>();
        for (View v : clickable(card(recom, 108, "发现"), new ArrayList<>())) links.put(((TextView) v).getText().toString(), v);

        // rtype 15: a titled feed of its own funid (4300, the free books)
        Activity free = Robolectric.buildActivity(BookRecomActivity.class, click(main, links.get("免费好书"))).setup().get();
        ListView freeList = free.findViewById(R.id.lsv);
        assertTrue(waitFor(() -> blocks(freeList).size() > 1, 10000));
        assertEquals("免费好书", blocks(freeList).get(1).getTitle());
        assertEquals(2, blocks(freeList).get(1).getRecList().size());
        screen(free, "subfeed-free-4300");

        // rtype 11: a special page, the blocks of funid 4547
        Activity special = Robolectric.buildActivity(com.norrobex.special.BookSpecialActivity.class, click(main, links.get("活动专区"))).setup().get();
        ViewGroup blocks = special.findViewById(R.id.special_ly);
        assertTrue(waitFor(() -> child(blocks, com.norrobex.special.BookSpecialBookView.class) != null, 10000));
        assertNotNull(child(blocks, com.norrobex.free.BookFreeBookView.class));
        screen(special, "subfeed-special-4547");

        // server href 4454: the super recommendation
        Activity sup = Robolectric.buildActivity(com.norrobex.superbook.SuperBookActivity.class, click(main, links.get("超级推荐"))).setup().get();
        ListView supList = sup.findViewById(R.id.listview);
        assertTrue(waitFor(() -> supList.getAdapter().getCount() > 0, 10000));
        screen(sup, "subfeed-super-4454");

        // a server href the app has no screen for: the server answers with a page (OCCommonPage)
        assertTrue(links.get("书城公告").performClick());
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        Intent page = shadowOf(main).getNextStartedActivity();
        opens(page, com.norrobex.activity.BookServerPageActivity.class);
        Activity notices = Robolectric.buildActivity(com.norrobex.activity.BookServerPageActivity.class, page).setup().get();
        screen(notices, "subfeed-server-page");
        View pageView = child(notices.findViewById(R.id.bookserverpage_llyt_content), com.norrobex.view.ProtocolPageView.class);
        assertTrue("the page shows below the title bar", pageView.isShown() && ((View) pageView.getParent()).getWidth() == 720 && pageView.getHeight() > 0);

    }

    @Test public void withoutTheServerTheTabOffersARetryThatFillsIt() throws Exception {
        BookServer.stop();
        // a first start: no copy of the feed cached by an earlier one (it would show instead)
        File[] cached = new File(com.norrobex.AppConfig.cacheDir).listFiles();
        for (File f : cached == null ? new File[0] : cached) f.delete();
        BookFragmentActivity main = main();
        View page = open(main, R.id.bookstore_llyt_recommend);
        View fail = page.findViewById(R.id.netFailView);
        assertTrue("the tab says the network failed", waitFor(() -> fail.getVisibility() == View.VISIBLE, 20000));
        BookServer.start(port());
        clickable(fail, new ArrayList<>()).get(0).performClick();
        ListView list = page.findViewById(R.id.lsv);
        assertTrue(waitFor(() -> blocks(list).size() > 0, 10000));
        assertEquals(View.GONE, fail.getVisibility());
    }
}
