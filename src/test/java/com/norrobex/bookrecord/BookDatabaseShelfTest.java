package com.norrobex.bookrecord;

import jb.activity.mbook.TestPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.norrobex.AppConfig;
import com.norrobex.bookrecord.db.DatabaseHelper;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shelf query of books.db: whose books it returns, in which order, and who owns a new row. */
@RunWith(RobolectricTestRunner.class)
public class BookDatabaseShelfTest {
    private BookDatabase db;
    private String uid;

    @Before
    public void openDatabaseOfThisTest() throws Exception {
        db = TestPhone.openBooks();
        uid = AppConfig.getBuglyUid();
    }

    @After
    public void restoreUser() {
        AppConfig.setBuglyUid(uid);
    }

    private void add(String name, String path, int format, long readTime, String owner) {
        BookRecord r = db.createBookRecordSimple(name, path, format);
        r.addTime = new Date(readTime);
        r.ggNum = owner;
        db.insertBook(r);
    }

    private List<String> shelfNames() {
        List<String> names = new ArrayList<>();
        for (BookRecord r : db.getBooksForCurrentUser()) {
            names.add(r.name + "/" + r.ggNum);
        }
        return names;
    }

    @Test
    public void shelfHoldsLocalBooksAndTheUsersOwnNewestReadFirst() {
        AppConfig.setBuglyUid("5001");
        add("本地旧", "/sdcard/a.txt", 2, 1000L, null);
        add("别人的", "ggbooknet/77", 6, 9000L, "6002");
        add("我的", "ggbooknet/78", 6, 3000L, "5001");
        add("本地新", "/sdcard/b.epub", 1, 5000L, "");
        assertEquals("[本地新/123, 我的/5001, 本地旧/123]", shelfNames().toString());

        AppConfig.setBuglyUid("6002");
        assertEquals("[别人的/6002, 本地新/123, 本地旧/123]", shelfNames().toString());
    }

    /** books.db of an older app (version 5, no popup table) gets the table when the app opens it. */
    @Test
    public void anOlderDatabaseGetsThePopupTable() throws Exception {
        android.database.sqlite.SQLiteDatabase old = org.robolectric.RuntimeEnvironment.getApplication()
                .openOrCreateDatabase("books.db", 0, null);
        old.execSQL("DROP TABLE popWindowInfos");
        old.setVersion(5);
        old.close();
        db = TestPhone.openBooks();
        assertEquals(0, db.getHiddenPopups().size());
    }

    /** The old norrobex.db, asked from two threads while a third holds it, serves each in turn. */
    @Test
    public void everyThreadWaitingForTheOldDatabaseGetsIt() throws Exception {
        DatabaseHelper helper = new DatabaseHelper();
        java.io.File file = RuntimeEnvironment.getApplication().getDatabasePath("norrobex.db");
        file.getParentFile().mkdirs();
        String path = file.getPath();
        helper.openDatabase(path);
        Thread[] waiters = new Thread[2];
        for (int i = 0; i < waiters.length; i++) {
            waiters[i] = new Thread(() -> helper.tableExists(path, "srch_hw"));
            waiters[i].setDaemon(true);
            waiters[i].start();
        }
        for (Thread t : waiters) {
            while (t.getState() != Thread.State.WAITING) Thread.yield();
        }
        helper.release();
        for (Thread t : waiters) {
            t.join(5000);
            assertFalse("a waiting thread got the database", t.isAlive());
        }
    }

    @Test
    public void newRowWithoutOwnerGoesToLocalForFilesAndToTheUserOtherwise() {
        AppConfig.setBuglyUid("5001");
        add("文件", "/sdcard/c.umd", 3, 1000L, null);
        add("网络书", "ggbooknet/79", 6, 2000L, null);
        assertEquals("[网络书/5001, 文件/123]", shelfNames().toString());
        BookRecord net = db.getBooksForCurrentUser().get(0);
        assertEquals("79", net.path);
    }

    @Test
    public void aPopUpDialogIsStoredAtItsFirstSaveAndUpdatedAfter() throws Exception {
        jb.activity.mbook.pop_dialog.MultiPurposeDialogInfo info = new jb.activity.mbook.pop_dialog.MultiPurposeDialogInfo();
        info.setDialogId(7);
        info.setType(1);
        info.setGg("g1");
        info.setShowCount(1);
        info.setInsertDate("20261220");
        db.saveMultiPurposeDialog(info);
        info.setShowCount(2);
        info.setNoLongerDisplay(1);
        db.saveMultiPurposeDialog(info);
        java.lang.reflect.Field f = BookDatabase.class.getDeclaredField("database");
        f.setAccessible(true);
        android.database.Cursor c = ((android.database.sqlite.SQLiteDatabase) f.get(db))
                .rawQuery("SELECT show_count, no_longer_display FROM MultiPurposeDialogs WHERE dialog_id = ?", new String[]{"7"});
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("2/1", c.getInt(0) + "/" + c.getInt(1));
        c.close();
    }
}
