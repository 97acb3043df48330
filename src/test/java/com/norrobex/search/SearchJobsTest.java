package com.norrobex.search;

import jb.activity.mbook.TestPhone;
import jb.activity.mbook.OnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.jb.kdbook.R;
import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.rank.StoreListScreensTest;
import com.norrobex.view.TopView;
import java.time.Duration;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubs.bookserver.BookServer;

/** Search from the top bar: suggestions while typing, paged results, a tap opening the book, an empty keyword. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    @Before public void up() throws Exception {
        Context app = TestPhone.start();
        // each test starts the app afresh: StartupManager (which has the hot words loaded) and
        // books.db (which keeps them) are set up once a process
        java.lang.reflect.Field started = com.norrobex.startup.StartupManager.class.getDeclaredField("initialized");
        started.setAccessible(true);
        started.set(null, false);
        java.lang.reflect.Field startup = com.norrobex.startup.StartupManager.class.getDeclaredField("instance");
        startup.setAccessible(true);
        startup.set(null, null);
        java.lang.reflect.Field db = com.norrobex.bookrecord.BookDatabase.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        java.lang.reflect.Field suggest = com.norrobex.search.SearchSuggestManager.class.getDeclaredField("instance");
        suggest.setAccessible(true); // it keeps the words by first letter that it loaded once a process
        suggest.set(null, null);
    }

    @After public void down() { BookServer.stop(); }

    static boolean waitFor(Callable<Boolean> cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** The search screen as the top bar's search button opens it (TopView.onClick: a plain intent). */
    static SearchRecomActivity open() {
        return Robolectric.buildActivity(SearchRecomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchRecomActivity.class)).setup().get();
    }

    static TopView top(SearchRecomActivity a) {
        return a.findViewById(R.id.topview);
    }

    /** The rows of the result list under v that show a book name, the list laid out 480 x 20000. */
    static java.util.List<View> bookRows(View v) {
        java.util.List<View> rows = new java.util.ArrayList<>();
        ListView list = v.findViewById(R.id.listview);
        if (list == null) return rows;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.bookname);
            if (name != null && name.getVisibility() == View.VISIBLE && name.getText().length() > 0) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static String name(View row) {
        return ((TextView) row.findViewById(R.id.bookname)).getText().toString();
    }

    @Test public void keywordResultsComePagedAndATapOpensTheBook() throws Exception {
        final SearchRecomActivity a = open();
        final ViewGroup results = a.findViewById(R.id.search_resultly);
        // typing offers the hot words (funid 4105) that match, by pinyin too
        top(a).getInputView().setText("yun");
        assertTrue("suggestions", waitFor(() -> a.getSuggestListView().getVisibility() == View.VISIBLE
                && a.getSuggestListView().getAdapter().getCount() == 1, 10000));
        assertEquals("云海拾星录", a.getSuggestListView().getAdapter().getItem(0));

        top(a).getInputView().setText("玄幻");
        top(a).getSearchView().performClick();
        assertTrue("first page", waitFor(() -> bookRows(results).size() == 4, 10000));
        assertEquals("云海拾星录", name(bookRows(results).get(0)));
        // the list's foot loads the next page
        ListView list = results.findViewById(R.id.listview);
        View foot = list.getChildAt(list.getChildCount() - 1);
        assertTrue(foot instanceof com.norrobex.view.ListViewBottom);
        foot.performClick();
        assertTrue("second page", waitFor(() -> bookRows(results).size() == 5, 10000));
        View last = bookRows(results).get(4);
        assertEquals("药园里的龙", name(last));

        last.performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(BookIntroductionActivity.class.getName(), detail.getComponent().getClassName());
        final BookIntroductionActivity book = Robolectric.buildActivity(BookIntroductionActivity.class, detail).setup().get();
        final TextView intro = book.findViewById(R.id.etv_book_detail).findViewById(R.id.tv_content);
        assertTrue("the book's intro from the server", waitFor(() -> intro.getText().toString().startsWith("一条怕苦的小龙"), 10000));
    }

    @Test public void thePageOffersHotWordsThatSearch() throws Exception {
        final SearchRecomActivity a = open();
        final View index = a.findViewById(R.id.search_index);
        assertTrue("hot words", waitFor(() -> index.findViewById(R.id.keyword_title) != null
                && "热门搜索".equals(((TextView) index.findViewById(R.id.keyword_title)).getText().toString()), 10000));
        // the box offers the most read book's name
        assertEquals("云海拾星录", top(a).getInputView().getText().toString());
        TextView word = null;
        for (int id : new int[]{R.id.keyword_A1, R.id.keyword_B1, R.id.keyword_C1}) {
            TextView t = index.findViewById(id);
            if (t.getVisibility() == View.VISIBLE && t.getText().length() > 0) word = t;
        }
        // the title heads the words, 换一换 beside it; the words come right under them, on the screen
        TextView title = index.findViewById(R.id.keyword_title);
        OnScreen.assertSeen("title", title);
        OnScreen.assertSeen("换一换", index.findViewById(R.id.keyword_reload));
        OnScreen.assertSeen("a hot word", word);
        int[] t = new int[2], w = new int[2];
        title.getLocationInWindow(t);
        word.getLocationInWindow(w);
        assertTrue("under the title, on the screen", w[1] >= t[1] + title.getHeight()
                && w[1] + word.getHeight() <= a.getResources().getDisplayMetrics().heightPixels);
        word.performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(word.getText().toString(), search.getStringExtra("search_key_word"));
        final ViewGroup results = Robolectric.buildActivity(SearchRecomActivity.class, search).setup().get().findViewById(R.id.search_resultly);
        assertTrue("its books", waitFor(() -> !bookRows(results).isEmpty(), 10000));
    }

    @Test public void theOfferedWordShowsInTheHintsGrey() throws Exception {
        final SearchRecomActivity a = open();
        assertTrue("the offered word", waitFor(() -> "云海拾星录".equals(top(a).getInputView().getText().toString()), 10000));
        assertEquals(0xffc2c2c2, top(a).getInputView().getCurrentTextColor());
    }

    @Test public void aTypedWordIsSearchedByTappingTheVisibleSearchButton() throws Exception {
        final SearchRecomActivity a = open();
        View button = top(a).getSearchView();
        OnScreen.assertSeen("search button", button);
        top(a).getInputView().setText("玄幻");
        // a finger on the middle of the button as the screen shows it
        int[] at = new int[2];
        button.getLocationInWindow(at);
        float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = a.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        final ViewGroup results = a.findViewById(R.id.search_resultly);
        assertTrue("the word's books", waitFor(() -> bookRows(results).size() == 4, 10000));
        assertEquals("云海拾星录", name(bookRows(results).get(0)));
        // the section's title heads the list on a row of its own, the books sit beside their covers; 没搜到? waits for a fling
        ListView list = results.findViewById(R.id.listview);
        View section = list.getChildAt(list.getHeaderViewsCount());
        assertTrue(section.getTop() == 0 && section.getHeight() == section.findViewById(R.id.titleid).getHeight());
        StoreListScreensTest.assertRowAt(list, 1, R.id.bookcover, R.id.bookname, R.id.bookauthor, R.id.bookbrief);
        assertEquals(View.GONE, a.findViewById(R.id.tv_shenma_search).getVisibility());
        // a fling down the list slides it in, and a tap on it opens the web search for the word
        OnScreen.check(list, null);
        list.fling(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View hint = a.findViewById(R.id.tv_shenma_search);
        OnScreen.check(hint, "没搜到?");
        hint.performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(com.norrobex.webView.X5WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("玄幻", web.getStringExtra("url"));
    }

    @Test public void anEmptyKeywordIsRefusedAndAnUnknownOneShowsWhatOthersRead() throws Exception {
        final SearchRecomActivity a = open();
        final ViewGroup results = a.findViewById(R.id.search_resultly);
        top(a).getSearchView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.searchbookview_1), ShadowToast.getTextOfLatestToast());
        assertEquals(0, results.getChildCount());

        top(a).getInputView().setText("没有这本书");
        top(a).getSearchView().performClick();
        assertTrue("the most read books head the empty result", waitFor(() -> {
            TextView title = results.findViewById(R.id.title);
            return title != null && "大家都在看".equals(title.getText().toString());
        }, 10000));
        assertTrue(bookRows(results).isEmpty());
    }
}
