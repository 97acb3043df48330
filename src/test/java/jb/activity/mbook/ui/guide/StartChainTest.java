package jb.activity.mbook.ui.guide;

import jb.activity.mbook.OnScreen;
import jb.activity.mbook.TestPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.prefs.LocalSettings;
import java.util.concurrent.Callable;
import jb.activity.mbook.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.bookserver.BookServer;

/** The start chain: splash (ads of funid 4491, 3 s), guide on a first run, the main frame and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {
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

    private static View shown(ViewGroup box) {
        View shown = null;
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i).getVisibility() == View.VISIBLE) {
                assertEquals("one page shows at a time", null, shown);
                shown = box.getChildAt(i);
            }
        }
        return shown;
    }

    @Test public void firstRunShowsGuideThenMainFrameWhoseTabsOpen() throws Exception {
        long t0 = System.currentTimeMillis();
        final GGStartActivity start = Robolectric.buildActivity(GGStartActivity.class).setup().get();
        // the first start has no ad: the splash shows its own background and logo
        OnScreen.assertSeen(start.findViewById(R.id.start_bg), start.findViewById(R.id.norrobex_logo));
        assertTrue("guide shows on a first run", waitFor(() -> start.findViewById(R.id.view_guide).getVisibility() == View.VISIBLE, 10000));
        assertTrue("after the 3 s countdown", System.currentTimeMillis() - t0 >= 3000);
        assertTrue(LocalSettings.getInstance().getString("tart_display_start_infos", "").contains("/img/ad/1.png"));

        start.findViewById(R.id.tv_auto_login).performClick();
        assertTrue(waitFor(() -> shadowOf(start).peekNextStartedActivity() != null, 10000));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(BookFragmentActivity.class.getName(), next.getComponent().getClassName());

        BookFragmentActivity main = Robolectric.buildActivity(BookFragmentActivity.class, next).setup().get();
        assertTrue(main.findViewById(R.id.bookstore_llyt_tabbar).isShown());
        assertEquals("发现 has no page: not offered", View.GONE, main.findViewById(R.id.bookstore_llyt_found).getVisibility());
        ViewGroup box = main.findViewById(R.id.lyBookCity);
        int[] tabs = {R.id.bookstore_llyt_shelf, R.id.bookstore_llyt_recommend, R.id.bookstore_llyt_classify, R.id.bookstore_llyt_account};
        java.util.Set<View> pages = new java.util.HashSet<>();
        for (int t : tabs) {
            main.findViewById(t).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            final View page = shown(box);
            assertNotNull(page);
            pages.add(page);
            if (t == R.id.bookstore_llyt_recommend || t == R.id.bookstore_llyt_classify) {
                final ListView list = page.findViewById(R.id.lsv);
                assertTrue("the server's list fills the page", waitFor(() -> list.getAdapter().getCount() > list.getFooterViewsCount(), 10000));
            }
        }
        assertEquals("each tab opens its own page", 4, pages.size());

        // a later start shows the ad the first one cached from the server
        final GGStartActivity again = Robolectric.buildActivity(GGStartActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_ad).getVisibility());
        assertNotNull(again.findViewById(R.id.iv_ad).getBackground());
    }

    @Test public void aPhoneThatWithholdsItsImeiStarts() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        jb.activity.mbook.device.AppInfo.init(app); // as the app's onCreate: the device id stands in
        assertEquals("9774d56d682e549c", jb.activity.mbook.device.AppInfo.imei);
    }

    @Test public void aSplashLeftBeforeItsCountdownOpensNothing() throws Exception {
        boolean cover = com.norrobex.AppConfig.isFirstLaunch;
        // a later start with this version's ad seen: the countdown would open the main frame
        com.norrobex.AppConfig.isFirstLaunch = false;
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("LocalSetting", 0).edit()
                .putString("spversion", com.norrobex.AppConfig.versionName).commit();
        try {
            org.robolectric.android.controller.ActivityController<GGStartActivity> c = Robolectric.buildActivity(GGStartActivity.class).setup();
            assertTrue(waitFor(() -> c.get().findViewById(R.id.btn_skip).hasOnClickListeners(), 10000));
            c.pause().stop().destroy(); // back on the splash
            waitFor(() -> false, 4000);
            assertEquals(null, shadowOf(c.get()).peekNextStartedActivity());
        } finally {
            com.norrobex.AppConfig.isFirstLaunch = cover;
        }
    }

    @Test public void olderSplashShowsLogoAndSkip() throws Exception {
        LocalSettings.getInstance().attach(org.robolectric.RuntimeEnvironment.getApplication()); // this test's settings: no ad cached
        com.norrobex.startpage.StartActivity start = Robolectric.buildActivity(com.norrobex.startpage.StartActivity.class).setup().get();
        OnScreen.assertSeen(start.findViewById(R.id.norrobex_logo), start.findViewById(R.id.gointo));
        assertEquals(start.getString(R.string.areaA_start_skip), ((android.widget.TextView) start.findViewById(R.id.gointo)).getText().toString());
    }
}
