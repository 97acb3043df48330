package jb.activity.mbook.ui;

import jb.activity.mbook.TestPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.gson.Gson;
import com.igexin.sdk.message.GTTransmitMessage;
import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.protocol.data.RecInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import jb.activity.mbook.OnScreen;
import jb.activity.mbook.R;
import com.norrobex.rank.StoreListScreensTest;
import jb.activity.mbook.ui.feed.FeedSearchActivity;
import jb.activity.mbook.ui.sort.BookSortListActivity;
import jb.activity.mbook.ui.subject.SubjectListActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubs.bookserver.BookServer;

/** The newer store screens on Retrofit: the main frame's feed, the sort page and a sort list, subjects, search. */
@RunWith(RobolectricTestRunner.class)
public class NewStoreScreensTest {
    private File catalogue;

    @Before public void up() throws Exception {
        // the catalogue plus twelve 都市 books, so that a sort list has a second page (10 a page)
        JsonObject c = new Gson().fromJson(new String(Files.readAllBytes(new File("stubs/stubs/bookserver/catalogue.json").toPath()),
                StandardCharsets.UTF_8), JsonObject.class);
        JsonArray books = c.getAsJsonArray("books");
        for (int i = 1; i <= 12; i++) {
            JsonObject b = books.get(0).getAsJsonObject().deepCopy();
            b.addProperty("id", 20000 + i);
            b.addProperty("name", "街角故事" + i);
            b.addProperty("pv", i);
            books.add(b);
        }
        catalogue = File.createTempFile("catalogue", ".json");
        Files.write(catalogue.toPath(), c.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("bookserver.catalogue", catalogue.getPath());
        TestPhone.start();
        TestPhone.openBooks();
    }

    @After public void down() {
        BookServer.stop();
        System.clearProperty("bookserver.catalogue");
        catalogue.delete();
    }

    static boolean waitFor(Callable<Boolean> cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    static TextView text(View v, String s) {
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString()) && v.isShown()) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = text(((ViewGroup) v).getChildAt(i), s);
                if (t != null) return t;
            }
        }
        return null;
    }

    static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    @Test public void mainFrameShowsTheServersFeedAndTheSortPageOpensAListThatPages() throws Exception {
        final BookMainActivity main = Robolectric.buildActivity(BookMainActivity.class).setup().get();
        final View root = main.getWindow().getDecorView();
        // the bookstore tab opens first: the feed's book list, most read first, and the topics
        assertTrue("feed from the server", waitFor(() -> text(root, "灯塔街的修表匠") != null, 10000));
        RecyclerView feed = main.findViewById(R.id.lv_feed_content);
        assertEquals(2, count(feed));
        // a book's cover on the left of its name, not after its text where the next book's would be
        View name = text(root, "灯塔街的修表匠"), cover = ((View) name.getParent()).findViewById(R.id.iv_feed_book_cover);
        OnScreen.assertSeen("cover", cover);
        int[] c = new int[2], n = new int[2];
        cover.getLocationInWindow(c);
        name.getLocationInWindow(n);
        assertTrue(c[0] + cover.getWidth() <= n[0] && c[1] <= n[1]);

        main.findViewById(R.id.bookstore_llyt_classify).performClick();
        assertTrue("sort page: the categories and their tags", waitFor(() -> text(root, "都市") != null && text(root, "温情") != null, 10000));
        text(root, "温情").performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(BookSortListActivity.class.getName(), open.getComponent().getClassName());

        BookSortListActivity sort = Robolectric.buildActivity(BookSortListActivity.class, open).setup().get();
        final RecyclerView list = sort.findViewById(R.id.rv_book_list);
        assertTrue("first page", waitFor(() -> count(list) >= 10, 10000));
        assertNotNull(text(list, "灯塔街的修表匠"));
        list.scrollToPosition(count(list) - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertTrue("second page appended", waitFor(() -> count(list) > 12, 10000));
    }

    @Test public void feedTopBarsShowTheirButtonsOnTheSkinsBar() throws Exception {
        final BookMainActivity main = Robolectric.buildActivity(BookMainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        assertTrue(waitFor(() -> StoreListScreensTest.shown(root, R.id.topview) != null, 10000));
        for (int id : new int[]{R.id.fl_left_custom, R.id.search, R.id.selection, R.id.center_title})
            OnScreen.assertSeen(main.getResources().getResourceEntryName(id), StoreListScreensTest.shown(root, id));
        // the skin's bar is what shows behind the title: the bar's layout has no background over it
        ViewGroup bar = (ViewGroup) StoreListScreensTest.shown(root, R.id.topview);
        assertTrue(bar.getBackground() != null && bar.getChildAt(0).getBackground() == null);

        FeedSearchActivity.start("", main);
        FeedSearchActivity search = Robolectric.buildActivity(FeedSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        OnScreen.assertSeen("back", search.findViewById(R.id.lyleft));
        OnScreen.assertSeen("search box", search.findViewById(R.id.input));
    }

    @Test public void feedShowsFromItsCacheWhenTheServerIsDown() throws Exception {
        final BookMainActivity first = Robolectric.buildActivity(BookMainActivity.class).setup().get();
        assertTrue(waitFor(() -> text(first.getWindow().getDecorView(), "灯塔街的修表匠") != null, 10000));
        BookServer.stop();
        final BookMainActivity again = Robolectric.buildActivity(BookMainActivity.class).setup().get();
        assertTrue("the failure is told", waitFor(() -> "推荐失败，请稍后重试".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
        assertNotNull("the cached feed shows", text(again.getWindow().getDecorView(), "灯塔街的修表匠"));
    }

    @Test public void subjectListShowsTheTopics() throws Exception {
        final SubjectListActivity a = Robolectric.buildActivity(SubjectListActivity.class).setup().get();
        assertTrue(waitFor(() -> text(a.getWindow().getDecorView(), "冬夜暖心书单") != null, 10000));
    }

    @Test public void feedSearchFindsByNameAndPagesTheMatches() throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), FeedSearchActivity.class).putExtra("search_keyword", "街角");
        final FeedSearchActivity a = Robolectric.buildActivity(FeedSearchActivity.class, it).setup().get();
        final RecyclerView results = a.findViewById(R.id.rv_search_content);
        assertTrue(waitFor(() -> count(results) >= 10 && results.isShown(), 10000));
        results.scrollToPosition(count(results) - 1);
        shadowOf(Looper.getMainLooper()).idle();
        results.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertTrue("all twelve", waitFor(() -> count(results) >= 12, 10000));
    }

    @Test public void aPushLinkOpensItsPageFromTheNewerMainScreen() throws Exception {
        // the push service hands its payload to the newer main screen in start_intent_href
        new jb.activity.push.push.GGPushIntentService().onReceiveMessageData(RuntimeEnvironment.getApplication(),
                new GTTransmitMessage("app", "task", "msg", "/book60/auto?rtype=1&id=10002".getBytes("UTF-8"), "jb.activity.mbook", ""));
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BookMainActivity.class.getName(), push.getComponent().getClassName());
        BookMainActivity main = Robolectric.buildActivity(BookMainActivity.class, push).setup().get();
        Intent book = shadowOf(main).getNextStartedActivity();
        assertEquals(BookIntroductionActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(10002, ((RecInfo) book.getParcelableExtra("BOOKINFO_KEY")).getId());
    }

    @Test public void mainScreensUpdateReceiverIsNotOpenToOtherApps() {
        Robolectric.buildActivity(BookMainActivity.class).setup();
        int found = 0;
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction("action_slidemeu_update_app")) {
                found++;
                assertTrue((w.flags & android.content.Context.RECEIVER_NOT_EXPORTED) != 0);
            }
        }
        assertTrue(found > 0);
    }
}
