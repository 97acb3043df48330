package app.activity.mbook.business.comic;

import jb.activity.mbook.OnScreen;
import jb.activity.mbook.TestPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.bookrecord.BookRecord;
import com.norrobex.protocol.control.dataControl.DCRecItemList;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.webView.X5WebViewActivity;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;
import jb.activity.mbook.R;
import jb.activity.mbook.ViewFactory.RecomViewFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import stubs.bookserver.BookServer;

/** Comics: the list of a category from the store's card, a comic's introduction, its catalogue by pages, a chapter. */
@RunWith(RobolectricTestRunner.class)
public class ComicJobsTest {
    private File catalogue;
    private String base;

    @Before public void up() throws Exception {
        // the catalogue with 55 chapters in the first comic, so that its catalogue (50 a page) has a second page
        JsonObject c = new Gson().fromJson(new String(Files.readAllBytes(new File("stubs/stubs/bookserver/catalogue.json").toPath()),
                StandardCharsets.UTF_8), JsonObject.class);
        JsonArray chapters = c.getAsJsonArray("comics").get(0).getAsJsonObject().getAsJsonArray("chapters");
        // and an introduction longer than the five lines the page shows at first
        JsonObject first = c.getAsJsonArray("comics").get(0).getAsJsonObject();
        String intro = first.get("intro").getAsString();
        first.addProperty("intro", new String(new char[8]).replace("\0", intro));
        for (int n = chapters.size() + 1; n <= 55; n++) {
            JsonObject ch = new JsonObject();
            ch.addProperty("title", "第" + n + "话");
            ch.addProperty("pages", 2);
            chapters.add(ch);
        }
        catalogue = File.createTempFile("catalogue", ".json");
        Files.write(catalogue.toPath(), c.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("bookserver.catalogue", catalogue.getPath());
        Context app = RuntimeEnvironment.getApplication();
        base = app.getString(R.string.server_base_url);
        TestPhone.start();
        TestPhone.openBooks();
    }

    @After public void down() {
        com.norrobex.AppConfig.setBuglyUid("");
        BookServer.stop();
        System.clearProperty("bookserver.catalogue");
        catalogue.delete();
    }

    static boolean waitFor(Callable<Boolean> cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (cond.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    static TextView text(View v, String s) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(s) && v.isShown()) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = text(((ViewGroup) v).getChildAt(i), s);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The introduction's tabs, text and two buttons can be seen and tapped, with their labels. */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE) public void introductionShowsItsTabsTextAndButtonsWithTheirLabels() throws Exception {
        ComicIntroduceActivity intro = openIntro();
        for (int tab : new int[] {R.string.bookintroductionpageview_1, R.string.bookintroductionpageview_2})
            OnScreen.check(OnScreen.text(intro.getWindow().getDecorView(), intro.getString(tab)), intro.getString(tab));
        TextView text = intro.findViewById(R.id.comic_introduction);
        OnScreen.check(text, "小镇上有一家只收纸飞机的邮局");
        // the long introduction shows five lines; its arrow opens it whole
        View arrow = intro.findViewById(R.id.comic_introduction_arrow);
        assertTrue(waitFor(() -> arrow.getVisibility() == View.VISIBLE, 5000));
        assertEquals(5, text.getMaxLines());
        arrow.performClick();
        assertEquals(Integer.MAX_VALUE, text.getMaxLines());
        OnScreen.check(intro.findViewById(R.id.comic_add_bs), intro.getString(R.string.add_to_bs_btn));
        OnScreen.check(intro.findViewById(R.id.comic_read), intro.getString(R.string.bookintroductionview_3));
        // a recommended comic: its cover, and its newest chapter read as 更新至第 N 话
        View card = intro.findViewById(R.id.comic_recommend);
        View cover = card.findViewById(R.id.comic_cover);
        OnScreen.check(cover, null);
        assertEquals("a cover's shape, 3:4", cover.getWidth() * 4, cover.getHeight() * 3);
        ViewGroup row = (ViewGroup) card.findViewById(R.id.comic_lattest_chapter).getParent();
        StringBuilder reads = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) if (row.getChildAt(i) instanceof TextView) reads.append(((TextView) row.getChildAt(i)).getText());
        assertEquals("更新至第2话", reads.toString());
    }

    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** From the store's comic card to its category's list, then the first comic's introduction, loaded. */
    ComicIntroduceActivity openIntro() throws Exception {
        // the store's comic title card (rtype 24), as the recommendations page reads it
        DCRecItemList home = new DCRecItemList(get(base + "/book60/rest/books/v1/android/boutique?funid=4673&page=0&size=50"));
        RecInfo more = null;
        for (DCRecList block : home.getDCItemList()) {
            if ("漫画".equals(block.getTitle()) && block.getStyle() == 106) more = block.getRecList().get(0);
        }
        assertNotNull(more);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecomViewFactory.getInstance().openRecInfo(host, more);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(ComicCategoryResultActivity.class.getName(), open.getComponent().getClassName());

        ComicCategoryResultActivity list = Robolectric.buildActivity(ComicCategoryResultActivity.class, open).setup().get();
        final ListView comics = list.findViewById(R.id.comic_category_result_lvs);
        assertTrue("the category's comics", waitFor(() -> text(comics, "纸飞机邮局") != null, 10000));
        assertEquals(null, text(comics, "屋顶上的猫侦探"));
        OnScreen.check(text(comics, list.getString(R.string.comic_tips_1)), "更新至第"); // the newest chapter's number has its label
        assertEquals("no failure text under the loaded list", null, text(list.getWindow().getDecorView(), list.getString(R.string.netfail_refresh)));
        comics.performItemClick(null, 0, 0);
        open = shadowOf(list).getNextStartedActivity();
        assertEquals(ComicIntroduceActivity.class.getName(), open.getComponent().getClassName());

        final ComicIntroduceActivity intro = Robolectric.buildActivity(ComicIntroduceActivity.class, open).setup().get();
        final View root = intro.getWindow().getDecorView();
        assertTrue("introduction: author, newest chapter, recommended", waitFor(() -> text(root, "米粒") != null
                && text(root, "55话") != null && text(root, "屋顶上的猫侦探") != null, 10000));
        return intro;
    }

    @Test public void cardOpensTheCategoryThenAComicsIntroductionCatalogueByPagesAndAChapter() throws Exception {
        final ComicIntroduceActivity intro = openIntro();
        final View root = intro.getWindow().getDecorView();
        intro.findViewById(R.id.comic_add_bs).performClick();
        BookRecord shelved = BookDatabase.getInstance().findBookInGroup17(501);
        assertNotNull("on the shelf", shelved);
        assertEquals(17, shelved.source);

        text(root, intro.getString(R.string.bookintroductionpageview_2)).performClick();
        final ListView dir = intro.findViewById(R.id.comic_dir);
        // the pages slide over as frames are drawn (HorizonScrollLayout.computeScroll); the catalogue loads when it arrives
        final android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        assertTrue("first page of the catalogue", waitFor(() -> {
            root.draw(frame);
            return dir.getAdapter().getCount() == 1 + 50 + 1;
        }, 10000));
        assertEquals(null, text(root, intro.getString(R.string.netfail_refresh)));
        dir.setSelection(dir.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View footer = dir.getAdapter().getView(dir.getAdapter().getCount() - 1, null, dir);
        assertNotNull("more pages", text(footer, intro.getString(R.string.moretext)));
        footer.performClick();
        assertTrue("second page", waitFor(() -> dir.getAdapter().getCount() == 1 + 55 + 1, 10000));

        dir.performItemClick(null, 52, 0);
        Intent open = shadowOf(intro).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), open.getComponent().getClassName());
        // a signed-in reader (the page adds the user's gg number): the web page screen loads the chapter's page
        com.norrobex.AppConfig.setBuglyUid("100001");
        X5WebViewActivity web = Robolectric.buildActivity(X5WebViewActivity.class, open).setup().get();
        String url = ((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.x5webView)).getUrl();
        assertTrue(url, url.startsWith(open.getStringExtra("url")) && url.endsWith("&gg=100001"));
        // the page fills the screen under the labelled button that opens the comic's introduction
        View shown = web.findViewById(R.id.x5webView), button = web.findViewById(R.id.intro);
        OnScreen.check(button, web.getString(R.string.web_comic_intro));
        int[] p = new int[2], b = new int[2];
        shown.getLocationInWindow(p);
        button.getLocationInWindow(b);
        assertTrue("page " + p[1] + "+" + shown.getHeight(), p[1] + shown.getHeight() == shown.getRootView().getHeight() && b[1] >= p[1] && b[1] + button.getHeight() <= p[1] + shown.getHeight());
        String page = get(url);
        assertTrue(page, page.contains("第52话") && page.contains("/img/page/"));
    }
}
