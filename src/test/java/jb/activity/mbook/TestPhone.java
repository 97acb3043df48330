package jb.activity.mbook;

import android.app.Application;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import com.norrobex.bookrecord.BookDatabase;
import jb.activity.mbook.device.AppInfo;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import stubs.bookserver.BookServer;

/** What the tests begin with: the replacement server on the port of the app's server setting, and what a phone has and
 * the host lacks, a device id (AppInfo reads it as the imei) and mounted storage. */
public final class TestPhone {
    private TestPhone() {}

    /** Starts the server, sets the phone up and returns the app. */
    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BookServer.start(Uri.parse(app.getString(R.string.server_base_url)).getPort());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        AppInfo.init(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return app;
    }

    /** Fails unless each dialog shown so far is of one of the given kinds or a loading box that has gone again. */
    public static void onlyDialogsOf(Class<?>... kinds) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            boolean fits = d instanceof jb.activity.mbook.ui.widget.LoadingDialog && !d.isShowing();
            for (Class<?> k : kinds) fits |= k.isInstance(d);
            if (!fits) throw new AssertionError(d.getClass().getName() + " popped up");
        }
    }

    /** Opens books.db of this test's app folder: the app opens it once a process, and each test has its own folder. */
    public static BookDatabase openBooks() throws Exception {
        java.lang.reflect.Field f = BookDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        BookDatabase.getInstance().open(RuntimeEnvironment.getApplication());
        return BookDatabase.getInstance();
    }
}
