package jb.activity.mbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import com.norrobex.fragment.BookFragmentActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import jb.activity.mbook.device.AppInfo;
import jb.activity.mbook.ui.guide.GGStartActivity;
import org.junit.After;
import org.junit.Assume;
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
 * The start command (README): mvn -q -B test -Dtest=StartProgram -Dstart=true. Starts the replacement
 * server and the launcher as Android does, lets the start chain run (splash, guide, main frame and its
 * tabs, then a second start whose splash shows the ads the server listed) and saves a PNG of each
 * screen under target/screens/. Skipped unless -Dstart=true.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
public class StartProgram {
    private final File dir = new File("target/screens");

    @Before public void up() throws Exception {
        Assume.assumeTrue(Boolean.getBoolean("start"));
        BookServer.start(android.net.Uri.parse(RuntimeEnvironment.getApplication()
                .getString(jb.activity.mbook.R.string.server_base_url)).getPort());
        // the host has no device id; a phone always has one
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        AppInfo.init(app);
        dir.mkdirs();
    }

    @After public void down() { BookServer.stop(); }

    private static void waitFor(Callable<Boolean> cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end && !cond.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void save(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        int w = 720, h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screens/" + name + ".png");
    }

    private Intent next(Activity a) throws Exception {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 10000);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test public void start() throws Exception {
        // first run: splash, then the guide pages with the login choices
        Activity splash = Robolectric.buildActivity(GGStartActivity.class).setup().get();
        waitFor(() -> false, 1000);
        save(splash, "01-splash");
        waitFor(() -> splash.findViewById(R.id.view_guide).getVisibility() == View.VISIBLE, 8000);
        waitFor(() -> false, 500);
        save(splash, "02-guide");
        splash.findViewById(R.id.tv_auto_login).performClick();
        Intent intent = next(splash);

        // the main frame and each tab
        Activity main = Robolectric.buildActivity(BookFragmentActivity.class, intent).setup().get();
        waitFor(() -> false, 3000);
        save(main, "03-main");
        int[] tabs = {R.id.bookstore_llyt_shelf, R.id.bookstore_llyt_recommend, R.id.bookstore_llyt_classify, R.id.bookstore_llyt_account};
        String[] names = {"04-tab0-shelf", "05-tab1-recommend", "06-tab3-category", "07-tab4-account"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            waitFor(() -> false, 3000);
            save(main, names[i]);
        }

        // second start: the splash shows the ad the first start cached
        Activity again = Robolectric.buildActivity(GGStartActivity.class).setup().get();
        waitFor(() -> false, 1000);
        save(again, "08-splash-ad");
    }
}
