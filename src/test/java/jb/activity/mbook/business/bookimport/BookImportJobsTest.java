package jb.activity.mbook.business.bookimport;

import jb.activity.mbook.OnScreen;
import jb.activity.mbook.TestPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.bookrecord.BookRecord;
import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.readpage.BookReadActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import jb.activity.mbook.R;
import jb.activity.mbook.business.bookimport.activity.BookImportActivity;
import jb.activity.mbook.business.bookimport.activity.ScanAndResultActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Importing local files: the smart scan and the folder browser put txt/epub/umd books on the shelf. */
@RunWith(RobolectricTestRunner.class)
public class BookImportJobsTest {

    /** The app opens books.db once a process (StartupManager); each test has its own app folder, so reopen it there. */
    @org.junit.Before
    public void openDatabaseOfThisTest() throws Exception {
        TestPhone.openBooks();
        java.lang.reflect.Field f = ImportPaths.class.getDeclaredField("cachedPath");
        f.setAccessible(true);
        f.set(null, "");
    }

    static File folderWithBooks() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "小说");
        dir.mkdirs();
        for (String name : new String[] {"三国.txt", "水浒.epub", "西游.umd", "说明.doc"}) {
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            out.write("第一章\n内容。\n".getBytes("UTF-8"));
            out.close();
        }
        return dir;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    static List<String> shelfPaths() {
        BookDatabase db = BookDatabase.getInstance();
        db.open(RuntimeEnvironment.getApplication());
        List<String> paths = new ArrayList<>();
        for (BookRecord r : db.getBooksForCurrentUser()) {
            paths.add(r.path + "|" + r.source + "|" + r.ggNum);
        }
        return paths;
    }

    /** On the shelf, a tap on the book of this path starts the reader for that file. */
    static void tapOnShelfOpens(File file) {
        BookFragmentActivity shelf = Robolectric.buildActivity(BookFragmentActivity.class).setup().get();
        idle();
        RecyclerView rv = (RecyclerView) shelf.findViewById(R.id.rv_book_shelf);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 3000);
        idle();
        assertEquals(4, rv.getAdapter().getItemCount());
        String title = file.getName().substring(0, file.getName().lastIndexOf('.'));
        View cell = null;
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = (TextView) rv.getChildAt(i).findViewById(R.id.bsBookName);
            if (name != null && title.equals(name.getText().toString())) {
                cell = rv.getChildAt(i);
            }
        }
        assertNotNull(title, cell);
        cell.performClick();
        idle();
        Intent started = shadowOf(shelf).getNextStartedActivity();
        assertEquals(BookReadActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("url"), started.getStringExtra("url").contains(file.getPath()));
    }

    @Test
    public void smartScanFindsTheBooksAndImportsThemToTheShelf() throws Exception {
        File dir = folderWithBooks();
        Activity importer = Robolectric.buildActivity(BookImportActivity.class).setup().get();
        idle();
        OnScreen.assertSeen(importer.findViewById(R.id.import_btn_intelligent_scan), importer.findViewById(R.id.import_btn_custom_scan),
                importer.findViewById(R.id.layout_txt), importer.findViewById(R.id.layout_epub), importer.findViewById(R.id.layout_umd),
                importer.findViewById(R.id.ly_size_chooses), importer.findViewById(R.id.ly_order_chooses), importer.findViewById(R.id.import_btn_scan));
        // a tap on a choice row unfolds its options
        for (int[] row : new int[][] {{R.id.ly_size_chooses, R.id.ly_size, R.id.filesize_limit_0k, R.id.filesize_limit_1m},
                {R.id.ly_order_chooses, R.id.ly_order, R.id.order_by_time, R.id.order_by_size}}) {
            importer.findViewById(row[0]).performClick();
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10)); // the unfolding, 10 ms a step
            }
            OnScreen.assertSeen(importer.findViewById(row[2]), importer.findViewById(row[3]));
            View list = importer.findViewById(row[1]);
            assertEquals("the options unfolded", list.getHeight(), ((View) list.getParent()).getHeight());
        }
        importer.findViewById(R.id.order_by_time).performClick();
        importer.findViewById(R.id.filesize_limit_0k).performClick();
        importer.findViewById(R.id.import_btn_scan).performClick();
        idle();
        Intent scan = shadowOf(importer).getNextStartedActivity();
        assertEquals(ScanAndResultActivity.class.getName(), scan.getComponent().getClassName());

        final ScanAndResultActivity result = Robolectric.buildActivity(ScanAndResultActivity.class, scan).setup().get();
        final ListView list = (ListView) result.findViewById(R.id.import_lsv_scan_result);
        waitFor(() -> list.getAdapter().getCount() == 3
                && result.findViewById(R.id.import_llyt_have_data).getVisibility() == View.VISIBLE);
        // the import button and 全选 show from the start; a row's check stands beside the book's name
        OnScreen.check(result.findViewById(R.id.import_btn_import_into_bs), result.getString(R.string.book_import_import_btn_tips));
        OnScreen.assertSeen(result.findViewById(R.id.batch_selectall_view));
        OnScreen.check(result.findViewById(R.id.batch_selectall), "全选");
        View name = list.getChildAt(0).findViewById(R.id.book_import_tv_result_name), check = list.getChildAt(0).findViewById(R.id.book_import_cb_result_checked);
        OnScreen.check(check, null);
        assertTrue("the check beside the name", check.getTop() < name.getBottom() && check.getLeft() > name.getRight());
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < 3; i++) {
            list.performItemClick(list.getChildAt(i), i, i);
        }
        result.findViewById(R.id.import_btn_import_into_bs).performClick();
        waitFor(() -> shelfPaths().size() == 3);
        assertTrue(result.isFinishing());
        List<String> paths = shelfPaths();
        assertTrue(paths.toString(), paths.contains(new File(dir, "三国.txt").getPath() + "|2|123"));
        assertTrue(paths.toString(), paths.contains(new File(dir, "水浒.epub").getPath() + "|1|123"));
        assertTrue(paths.toString(), paths.contains(new File(dir, "西游.umd").getPath() + "|3|123"));

        tapOnShelfOpens(new File(dir, "水浒.epub"));
    }

    @Test
    public void folderBrowserOpensTheFolderAndImportsTheBooksToTheShelf() throws Exception {
        File dir = folderWithBooks();
        final Activity importer = Robolectric.buildActivity(BookImportActivity.class).setup().get();
        importer.findViewById(R.id.import_btn_custom_scan).performClick();
        idle();
        android.support.v4.app.Fragment browser = ((android.support.v4.app.FragmentActivity) importer)
                .getSupportFragmentManager().getFragments().get(1);
        OnScreen.assertSeen(browser.getView().findViewById(R.id.import_btn_go_back),
                browser.getView().findViewById(R.id.import_btn_scan_or_import));
        final ListView list = (ListView) browser.getView().findViewById(R.id.import_lsv_scan_result);
        waitFor(() -> list.getAdapter().getCount() > 0);
        int folder = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (dir.getPath().equals(((BookItem) list.getAdapter().getItem(i)).getPath())) {
                folder = i;
            }
        }
        assertTrue(folder >= 0);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.performItemClick(list.getChildAt(folder), folder, folder);
        waitFor(() -> list.getAdapter().getCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < 3; i++) {
            list.performItemClick(list.getChildAt(i), i, i);
        }
        browser.getView().findViewById(R.id.import_btn_scan_or_import).performClick();
        waitFor(() -> shelfPaths().size() == 3);
        assertTrue(importer.isFinishing());
        List<String> paths = shelfPaths();
        assertTrue(paths.toString(), paths.contains(new File(dir, "三国.txt").getPath() + "|2|123"));
        assertTrue(paths.toString(), paths.contains(new File(dir, "西游.umd").getPath() + "|3|123"));

        tapOnShelfOpens(new File(dir, "西游.umd"));
    }
}
