package jb.activity.mbook.business.bookimport.d;

import jb.activity.mbook.TestPhone;
import static org.junit.Assert.assertEquals;

import android.os.Environment;
import com.jb.bookmark.Book;
import com.norrobex.bookrecord.BookDatabase;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import jb.activity.mbook.business.bookimport.BookItem;
import jb.activity.mbook.business.bookimport.until.BookSorter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the import scan takes for a book: format by extension, chosen types, minimum size, already imported; and its orders. */
@RunWith(RobolectricTestRunner.class)
public class FileScanTaskTest {

    @Before
    public void openDatabaseOfThisTest() throws Exception {
        TestPhone.openBooks();
        java.lang.reflect.Field f = jb.activity.mbook.business.bookimport.ImportPaths.class.getDeclaredField("cachedPath");
        f.setAccessible(true);
        f.set(null, "");
    }

    static File file(File dir, String name, int size, long modified) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void formatComesFromTheExtensionInAnyCase() {
        assertEquals(2, Book.getFormatFromPath("/sdcard/书/a.TXT"));
        assertEquals(1, Book.getFormatFromPath("b.epub"));
        assertEquals(3, Book.getFormatFromPath("c.Umd"));
        assertEquals(4, Book.getFormatFromPath("d.pdf"));
        assertEquals(-1, Book.getFormatFromPath("e.doc"));
        assertEquals(-1, Book.getFormatFromPath("/sdcard/v1.0/readme"));
    }

    @Test
    public void scanKeepsChosenTypesAtLeastTheMinimumSizeAndMarksImportedBooks() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "下载/深/层");
        File onShelf = file(dir, "已有.txt", 2000, 1000L);
        file(dir, "新书.EPUB", 3000, 2000L);
        file(dir, "太小.txt", 10, 3000L);
        file(dir, "不要.umd", 3000, 4000L);
        file(dir, "文档.doc", 3000, 5000L);
        BookDatabase db = BookDatabase.getInstance();
        db.insertBook(db.createBookRecordSimple("已有", onShelf.getPath(), 2));

        FileScanTask task = new FileScanTask(new ArrayList<>(Arrays.asList("txt", "epub")), 1000);
        List<String> found = new ArrayList<>();
        for (BookItem b : task.scan()) {
            found.add(b.getName() + "|" + b.getFileType() + "|" + b.getFileSize() + "|" + b.isAlreadyImported());
        }
        Collections.sort(found);
        assertEquals("[已有|2|2000|true, 新书|1|3000|false]", found.toString());
        assertEquals(1, task.getExistingCount());
        assertEquals(1, task.getTxtCount());
        assertEquals(1, task.getEpubCount());
    }

    @Test
    public void scanResultsOrderNewestFirstOrLargestFirst() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "排序");
        file(dir, "中.txt", 2000, 1_600_000_000_000L);
        file(dir, "新.txt", 1000, 1_700_000_000_000L);
        file(dir, "旧.txt", 3000, 1_500_000_000_000L);
        ArrayList<BookItem> items = new FileScanTask(new ArrayList<>(Arrays.asList("txt")), 0).scan();

        assertEquals("[新, 中, 旧]", names(BookSorter.getInstance().sortByMode(2, items)));
        assertEquals("[旧, 中, 新]", names(BookSorter.getInstance().sortByMode(1, items)));
    }

    static String names(List<BookItem> items) {
        List<String> names = new ArrayList<>();
        for (BookItem b : items) {
            names.add(b.getName());
        }
        return names.toString();
    }
}
