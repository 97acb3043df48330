/*
 * Stores the app's reading data in one SQLite file: the book shelf, bookmarks, a last-read list,
 * reading notes, cached search keywords and hot searches, a key table, popup window records and
 * dialog records. Callers get the one shared instance from getInstance() and must call
 * open(Context) before anything else, because every method uses the database handle that open
 * sets. Write methods compile their SQLiteStatement on first use, keep it in a field, and rebind
 * arguments on later calls. Online books are stored under the path "ggbooknet/" plus the book id,
 * and the ggnum column separates copies stored under "123", "999" or the AppConfig uid. Many
 * update and delete methods catch SQLite errors and post them to the RxBus instead of throwing.
 */
package com.norrobex.bookrecord;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.norrobex.AppConfig;
import com.norrobex.protocol.data.BookNote;
import com.norrobex.protocol.data.NoteInfo;
import com.norrobex.search.HotSearchItem;
import com.norrobex.search.SearchKeyword;
import com.norrobex.util.DebugLog;
import com.jb.bookmark.Book;
import com.jb.bookmark.model.Chapter;
import com.jb.bookmark.model.TextPosition;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jb.activity.mbook.business.push.PopupWindowInfo;
import jb.activity.mbook.subject.RxBus;
import jb.activity.mbook.pop_dialog.MultiPurposeDialogInfo;

/**
 * A final singleton: the private constructor leaves getInstance() as the only way to obtain an
 * object.
 */
public final class BookDatabase {
   /**
    * Created on the first getInstance() call and kept for the life of the process.
    */
   private static BookDatabase instance;
   /**
    * Stays null until open() runs, so any query or statement call made before open throws a
    * NullPointerException.
    */
   private SQLiteDatabase database;
   private final int schemaVersion = 9;
   /**
    * Each statement field starts null, is compiled by the first call of the method that uses it,
    * and is reused with fresh bindings after that. Sharing one compiled statement between calls is
    * why those methods are synchronized on this instance: two threads binding the same statement
    * at once would mix their arguments.
    */
   SQLiteStatement insertBookStmt = null;
   SQLiteStatement updateBookNameProgressStmt = null;
   SQLiteStatement updateCoverPathStmt = null;
   SQLiteStatement updateBookNameByPathStmt = null;
   SQLiteStatement updateReadProgressStmt = null;
   SQLiteStatement updateBookTypeStmt = null;
   SQLiteStatement updateChapterSegmentStmt = null;
   SQLiteStatement deleteBookStmt = null;
   SQLiteStatement updateLoadStateStmt = null;
   SQLiteStatement insertBookmarkStmt = null;
   SQLiteStatement deleteBookmarkStmt = null;
   SQLiteStatement insertLastReadStmt = null;
   SQLiteStatement deleteLastReadStmt = null;
   SQLiteStatement updateLastReadStmt = null;
   SQLiteStatement insertHotSearchStmt = null;
   SQLiteStatement insertSearchKeywordStmt = null;
   SQLiteStatement updateSearchKeywordStmt = null;
   SQLiteStatement deleteSearchKeywordStmt = null;
   SQLiteStatement deleteHotSearchStmt = null;
   SQLiteStatement insertNoteStmt = null;
   SQLiteStatement deleteNoteStmt = null;
   SQLiteStatement updateNoteStmt = null;
   SQLiteStatement insertDotKeyStmt = null;
   SQLiteStatement deletePopupWindowsStmt = null;
   SQLiteStatement updatePopupWindowStmt = null;
   SQLiteStatement reserveStmt = null;
   SQLiteStatement insertPopupWindowStmt = null;
   SQLiteStatement updateDialogStmt = null;

   /**
    * Synchronized on the class, so two threads racing on the first call still end up sharing one
    * object. The returned instance still has no database until open(Context) has been called.
    */
   public static synchronized BookDatabase getInstance() {
      if(instance == null) {
         instance = new BookDatabase();
      }

      return instance;
   }

   /**
    * Opens or creates books.db in the app's private storage (mode 0 is Context.MODE_PRIVATE) and
    * brings its schema up to date. Once the handle is set, later calls do nothing, so the Context
    * passed on the first call is the one that is used.
    */
   public void open(Context context) {
      if(this.database == null) {
         this.database = context.openOrCreateDatabase("books.db", 0, null);
         this.upgradeSchema();
      }

   }

   /**
    * Runs the block inside a transaction when one can be started. If beginTransaction throws, the
    * block still runs, but with no transaction around it. If the block throws,
    * setTransactionSuccessful is skipped, so endTransaction in the finally rolls back everything
    * the block wrote before the exception leaves this method.
    */
   protected void runInTransaction(Runnable runnable) {
      boolean inTransaction;
      try {
         this.database.beginTransaction();
         inTransaction = true;
      } catch (Throwable ignored) {
         inTransaction = false;
      }

      try {
         runnable.run();
         // Marking the transaction successful before endTransaction is what makes endTransaction
         // commit instead of roll back.
         if(inTransaction) {
            this.database.setTransactionSuccessful();
         }
      } finally {
         if(inTransaction) {
            this.database.endTransaction();
         }

      }

   }

   /**
    * getVersion reads SQLite's user_version, which is 0 for a new file. A database below 9 runs
    * the one case for its stored version and is then stamped 9. For example, version 3 creates
    * dotKey, popWindowInfos and MultiPurposeDialogs. A database already at 9 or above skips the
    * whole block, including VACUUM.
    */
   private void upgradeSchema() {
      int dbVersion = this.database.getVersion();
      if(dbVersion < 9) {
         this.database.beginTransaction();
         // Create the tables that the stored schema version does not have yet.
         switch(dbVersion) {
         // Version 0 means a new file, so the full schema is built at once.
         case 0:
            this.createInitialTables();
            break;
         case 1:
            this.createSearchKeywordTable();
            this.createReadNotesTable();
            this.createDotKeyTable();
            this.createPopupWindowTable();
            this.createMultiPurposeDialogTable();
            break;
         case 2:
            this.createReadNotesTable();
            this.createDotKeyTable();
            this.createPopupWindowTable();
            this.createMultiPurposeDialogTable();
            break;
         case 3:
            this.createDotKeyTable();
            this.createPopupWindowTable();
            this.createMultiPurposeDialogTable();
            break;
         case 4:
            this.createPopupWindowTable();
            this.createMultiPurposeDialogTable();
            break;
         // Versions 5, 6 and 7 lack the same two tables as version 4, so they share its branch.
         case 5:
         case 6:
         case 7:
            this.createPopupWindowTable();
            this.createMultiPurposeDialogTable();
            break;
         case 8:
            this.createMultiPurposeDialogTable();
            break;
         default:
            break;
         }

         // The new version number is written before endTransaction, so it commits together with
         // the created tables.
         this.database.setTransactionSuccessful();
         this.database.setVersion(9);
         this.database.endTransaction();
         // VACUUM runs only after the transaction has ended, because SQLite refuses VACUUM inside
         // an open transaction. It rebuilds the file to reclaim free pages.
         this.database.execSQL("VACUUM");
      }
   }

   /**
    * Builds the whole version 9 schema for a new database. Books has 19 columns, from bk_id at
    * position 0 to ggnum at 18. Every reader below loads them by position, so adding or reordering
    * columns shifts all those indexes. The two BEFORE DELETE triggers remove a book's Bookmarks
    * and LastReads rows before the Books row itself goes, so deleteBook needs no cleanup of its
    * own for those tables.
    */
   private void createInitialTables() {
      this.database.execSQL("CREATE TABLE IF NOT EXISTS Books([bk_id] INTEGER PRIMARY KEY, [bc_id] INTEGER, [bk_name] TEXT, [bk_path] TEXT NOT NULL, [bk_type] INT, [cover_path] TEXT, [rd_time] INTEGER, [rd_text] TEXT, [rd_chapterId] INT, [rd_charIndex] INT, [rd_progress] REAL, [name_order] INT, [pinyin] TEXT, [coverLoadState] INT, [rd_segmentId] INT, [bk_kind] INT , [exist_bm] INT, [zoom] REAL, [ggnum] TEXT NOT NULL)");
      this.database.execSQL("CREATE TABLE IF NOT EXISTS Bookmarks([bm_id] INTEGER PRIMARY KEY AUTOINCREMENT, [bk_id] INTEGER NOT NULL, [estab_time] INTEGER NOT NULL, [rd_text] TEXT, [rd_chapterId] INT, [rd_charIndex] INT, [rd_progress] REAL, [rd_segmentId] INT)");
      this.database.execSQL("CREATE TRIGGER Bookmarks_on_Books_delete_Trigger BEFORE DELETE ON Books FOR EACH ROW BEGIN   DELETE FROM Bookmarks WHERE bk_id=OLD.bk_id; END;");
      this.database.execSQL("CREATE TABLE IF NOT EXISTS HotSearch([id] INTEGER PRIMARY KEY AUTOINCREMENT, [name] TEXT, [type] INT, [hot] INT, [code] INT, [py] TEXT)");
      this.database.execSQL("CREATE TABLE IF NOT EXISTS LastReads([lr_id] INTEGER PRIMARY KEY AUTOINCREMENT, [lr_time] INTEGER NOT NULL, [lr_bk_id] INTEGER NOT NULL, FOREIGN KEY (lr_bk_id) REFERENCES [Books]([bk_id])" + ")");
      this.database.execSQL("CREATE TRIGGER LastReads_on_Books_delete_Trigger BEFORE DELETE ON Books FOR EACH ROW BEGIN   DELETE FROM LastReads WHERE lr_bk_id=OLD.bk_id; END;");
      this.createReadNotesTable();
      this.createSearchKeywordTable();
      this.createDotKeyTable();
      this.createPopupWindowTable();
      this.createMultiPurposeDialogTable();
   }

   /**
    * Column order is name 1, flag 2, weight 3, code 4, py 5; getSearchKeywords reads by these
    * positions.
    */
   private void createSearchKeywordTable() {
      this.database.execSQL("CREATE TABLE IF NOT EXISTS SearchKeyWord([id]INTEGER PRIMARY KEY AUTOINCREMENT, [name] TEXT, [flag] INT, [weight] INT, [code] INT, [py] TEXT)");
   }

   /**
    * Besides the table, this builds a unique index over bookId, pId, segId, beginIndex and
    * endIndex. A second note covering the same span therefore collides with the first, and
    * insertNote's REPLACE overwrites the old row instead of adding a new one.
    */
   private void createReadNotesTable() {
      this.database.execSQL("CREATE TABLE IF NOT EXISTS ReadNotes([noteId] INTEGER PRIMARY KEY AUTOINCREMENT, [bookId] TEXT, [pId] INT, [segId] INT, [beginIndex] INT, [endIndex] INT, [content] TEXT, [colorType] INT, [noteDate] INTEGER, [remark] TEXT,[percent] REAL, [charIndexInChapter] INT,[bookType] INT)");
      this.database.execSQL("CREATE UNIQUE INDEX [ReadNote2_INDEX] ON [ReadNotes]([bookId]  DESC,[pId]  DESC,[segId]  DESC,[beginIndex]  DESC,[endIndex]  DESC)");
   }

   private void createDotKeyTable() {
      this.database.execSQL("CREATE TABLE IF NOT EXISTS dotKey([id]INTEGER PRIMARY KEY AUTOINCREMENT, [dotKey] TEXT )");
   }

   /**
    * Column order popid 1 through imageAction 9 matches the positional reads in
    * getPopupWindowsByType and getHiddenPopups; column 0 is the autoincrement id.
    */
   private void createPopupWindowTable() {
      this.database.execSQL("CREATE TABLE IF NOT EXISTS popWindowInfos([id]INTEGER PRIMARY KEY AUTOINCREMENT, [popid] INT, [show] INT,[type] INT,[leftText] TEXT,[rightText] TEXT,[leftAction] TEXT,[rightAction] TEXT,[imageSrc] TEXT,[imageAction] TEXT)");
   }

   /**
    * saveMultiPurposeDialog finds rows here by dialog_id, gg and type.
    */
   private void createMultiPurposeDialogTable() {
      this.database.execSQL("CREATE TABLE IF NOT EXISTS MultiPurposeDialogs([id] INTEGER PRIMARY KEY AUTOINCREMENT,[dialog_id] INT,[type] INT,[gg] TEXT,[show_count] INT,[limit_count] INT,[left_action] TEXT,[left_text] TEXT,[right_action] TEXT,[right_text] TEXT,[image_action] TEXT,[image_src] TEXT,[no_longer_display] TEXT,[insert_date] TEXT, [expire_time] TEXT)");
   }

   /**
    * Looks up an online book in two steps. First it searches rows under the AppConfig uid with
    * bk_type 8, 6 or 7. Then, unless the product type is "src", it searches rows under "999" with
    * bk_type 6. Returns null when neither step finds a row.
    */
   public BookRecord findOnlineBook(int bookId) {
      BookRecord bookRecord = this.queryBook(bookId, AppConfig.getBuglyUid(), new int[]{8, 6, 7, 7});
      if(bookRecord == null && !"src".equals(AppConfig.getProductType())) {
         bookRecord = this.queryBook(bookId, "999", new int[]{6});
      }

      return bookRecord;
   }

   /**
    * Same two-step lookup as findOnlineBook for the 9/16 group: first the uid's rows of type 9 or
    * 16, then, unless the product type is "src", rows under "999" with type 9.
    */
   public BookRecord findBookInGroup9(int bookId) {
      BookRecord bookRecord = this.queryBook(bookId, AppConfig.getBuglyUid(), new int[]{9, 16});
      if(bookRecord == null && !"src".equals(AppConfig.getProductType())) {
         bookRecord = this.queryBook(bookId, "999", new int[]{9});
      }

      return bookRecord;
   }

   /**
    * Same two-step lookup for the 17/18 group, with a fallback to rows under "999" with type 17.
    */
   public BookRecord findBookInGroup17(int bookId) {
      BookRecord bookRecord = this.queryBook(bookId, AppConfig.getBuglyUid(), new int[]{17, 18});
      if(bookRecord == null && !"src".equals(AppConfig.getProductType())) {
         bookRecord = this.queryBook(bookId, "999", new int[]{17});
      }

      return bookRecord;
   }

   /**
    * Finds the first Books row whose bk_path is "ggbooknet/" plus the id and whose ggnum equals
    * ggNum, optionally narrowed by bk_type. Several types become one OR group: {9, 16} gives " and
    * ( bk_type = '9' or bk_type = '16' )". A single type gives one AND clause, and null or empty
    * types add no type filter. Only the first matching row is read, and null is returned when
    * there is none.
    */
   private BookRecord queryBook(int bookId, String ggNum, int... bookTypes) {
      String group = "";
      if(bookTypes != null && bookTypes.length > 1) {
         for(int path = 0; path < bookTypes.length; ++path) {
            // Index 0 opens the parenthesis and the last index closes it. Middle elements only add
            // an OR, so with {8, 6, 7, 7} the values 6 and the first 7 go through the middle
            // branch, while a two-element array never reaches it.
            if(path == 0) {
               group = group + " and ( bk_type = \'" + bookTypes[path] + "\'";
            }

            if(path > 0 && path < bookTypes.length - 1) {
               group = group + " or bk_type = \'" + bookTypes[path] + "\'";
            }

            if(path == bookTypes.length - 1) {
               group = group + " or bk_type = \'" + bookTypes[path] + "\' )";
            }
         }
      } else if(bookTypes != null && bookTypes.length == 1) {
         group = "and bk_type = \'" + bookTypes[0] + "\'";
      }

      // Online books are keyed by this path, not by bk_id, so different ggnum copies of one book
      // share it.
      String bookPath = "ggbooknet/" + bookId;
      Cursor cursor = this.database.rawQuery("SELECT * FROM Books WHERE bk_path = \'" + bookPath + "\' and ggnum = \'" + ggNum + "\'" + group, null);
      BookRecord bookRecord = null;
      // Positions follow the Books column order in createInitialTables. bk_type is loaded into
      // source and bk_kind into type, the same mapping insertBookRow uses when writing.
      if(cursor.moveToNext()) {
         bookRecord = new BookRecord();
         bookRecord.bookId = cursor.getInt(0);
         bookRecord.recordId = cursor.getInt(1);
         bookRecord.name = cursor.getString(2);
         bookRecord.path = cursor.getString(3);
         bookRecord.source = cursor.getInt(4);
         bookRecord.imagePath = cursor.getString(5);
         bookRecord.addTime = SqlHelper.readDate(cursor, 6);
         bookRecord.coverUrl = cursor.getString(7);
         bookRecord.chapterId = cursor.getInt(8);
         bookRecord.charIndex = cursor.getInt(9);
         bookRecord.progress = cursor.getFloat(10);
         bookRecord.nameOrder = cursor.getInt(11);
         bookRecord.pinyin = cursor.getString(12);
         bookRecord.coverLoadState = cursor.getInt(13);
         bookRecord.segmentId = cursor.getInt(14);
         bookRecord.type = cursor.getInt(15);
         bookRecord.hasBookmark = cursor.getInt(16);
         bookRecord.zoom = cursor.getFloat(17);
         bookRecord.ggNum = cursor.getString(18);
      }

      cursor.close();
      return bookRecord;
   }

   /**
    * Looks a row up by its primary key without checking ggnum or type. Unlike queryBook, it strips
    * the "ggbooknet/" prefix from the returned path, so callers get the bare id string for online
    * books. Returns null when the id is not present.
    */
   public BookRecord findBookById(long bookId) {
      Cursor cursor = this.database.rawQuery("SELECT * FROM Books WHERE bk_id = \'" + bookId + "\'", null);
      BookRecord bookRecord = null;
      if(cursor.moveToNext()) {
         bookRecord = new BookRecord();
         bookRecord.bookId = cursor.getInt(0);
         bookRecord.recordId = cursor.getInt(1);
         bookRecord.name = cursor.getString(2);
         bookRecord.path = cursor.getString(3);
         bookRecord.source = cursor.getInt(4);
         bookRecord.imagePath = cursor.getString(5);
         bookRecord.addTime = SqlHelper.readDate(cursor, 6);
         bookRecord.coverUrl = cursor.getString(7);
         bookRecord.chapterId = cursor.getInt(8);
         bookRecord.charIndex = cursor.getInt(9);
         bookRecord.progress = cursor.getFloat(10);
         bookRecord.nameOrder = cursor.getInt(11);
         bookRecord.pinyin = cursor.getString(12);
         bookRecord.coverLoadState = cursor.getInt(13);
         bookRecord.segmentId = cursor.getInt(14);
         bookRecord.type = cursor.getInt(15);
         bookRecord.hasBookmark = cursor.getInt(16);
         bookRecord.zoom = cursor.getFloat(17);
         bookRecord.ggNum = cursor.getString(18);
         this.stripPathPrefix(bookRecord);
      }

      cursor.close();
      return bookRecord;
   }

   /**
    * A record with no ggNum gets "123" when Book.isSupportedFormat accepts its source, and the
    * AppConfig uid otherwise; an explicit ggNum is kept. Returns the new bk_id, or -1 when INSERT
    * OR IGNORE inserted nothing.
    */
   public long insertBook(BookRecord bookRecord) {
      String ggNum = bookRecord.ggNum;
      if(ggNum == null || ggNum.length() == 0) {
         if(Book.isSupportedFormat(bookRecord.source)) {
            ggNum = "123";
         } else {
            ggNum = AppConfig.getBuglyUid();
         }
      }

      return this.insertBookRow(bookRecord, ggNum);
   }

   /**
    * Binds the 18 columns in the order of the column list and leaves bk_id to SQLite, which
    * assigns it as the integer primary key. The record's source goes into bk_type and its type
    * into bk_kind, mirroring how the readers load columns 4 and 15. Synchronized because
    * insertBookStmt is shared between calls.
    */
   private synchronized long insertBookRow(BookRecord bookRecord, String ggNum) {
      if(this.insertBookStmt == null) {
         this.insertBookStmt = this.database.compileStatement("INSERT OR IGNORE INTO Books (bc_id,bk_name,bk_path,bk_type,cover_path,rd_time,rd_text,rd_chapterId,rd_charIndex,rd_progress,name_order,pinyin,coverLoadState,rd_segmentId,bk_kind,exist_bm,zoom,ggnum) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
      }

      this.insertBookStmt.bindLong(1, (long)bookRecord.recordId);
      SqlHelper.bindStringOrNull(this.insertBookStmt, 2, bookRecord.name);
      // path must not be null here: bindString rejects null with IllegalArgumentException, unlike
      // the bindStringOrNull calls around it.
      this.insertBookStmt.bindString(3, bookRecord.path);
      this.insertBookStmt.bindLong(4, (long)bookRecord.source);
      SqlHelper.bindStringOrNull(this.insertBookStmt, 5, bookRecord.imagePath);
      SqlHelper.bindDateOrNull(this.insertBookStmt, 6, bookRecord.addTime);
      SqlHelper.bindStringOrNull(this.insertBookStmt, 7, bookRecord.coverUrl);
      this.insertBookStmt.bindLong(8, (long)bookRecord.chapterId);
      this.insertBookStmt.bindLong(9, (long)bookRecord.charIndex);
      this.insertBookStmt.bindDouble(10, (double)bookRecord.progress);
      this.insertBookStmt.bindLong(11, (long)bookRecord.nameOrder);
      SqlHelper.bindStringOrNull(this.insertBookStmt, 12, bookRecord.pinyin);
      this.insertBookStmt.bindLong(13, (long)bookRecord.coverLoadState);
      this.insertBookStmt.bindLong(14, (long)bookRecord.segmentId);
      this.insertBookStmt.bindLong(15, (long)bookRecord.type);
      this.insertBookStmt.bindLong(16, (long)bookRecord.hasBookmark);
      this.insertBookStmt.bindDouble(17, (double)bookRecord.zoom);
      SqlHelper.bindStringOrNull(this.insertBookStmt, 18, ggNum);
      return this.insertBookStmt.executeInsert();
   }

   /**
    * Turns "ggbooknet/42" into "42" and leaves any other path unchanged. The path must not be
    * null, which the NOT NULL constraint on bk_path ensures for rows read back from Books.
    */
   private void stripPathPrefix(BookRecord bookRecord) {
      if(bookRecord.path.startsWith("ggbooknet/")) {
         bookRecord.path = bookRecord.path.substring("ggbooknet/".length());
      }

   }

   /**
    * Updates the name, position and rd_time of the online book's row that belongs to the AppConfig
    * uid and has the given bk_type; rows under "123" or "999" are not touched. name must not be
    * null because of bindString. When no row matches, nothing changes and no error is raised.
    */
   public synchronized void updateBookNameAndProgress(String name, int bookId, int type, int chapterId, int charIndex, Date readTime) {
      String path = "ggbooknet/" + bookId;
      if(this.updateBookNameProgressStmt == null) {
         this.updateBookNameProgressStmt = this.database.compileStatement("UPDATE OR IGNORE Books SET bk_name = ?,rd_chapterId = ?, rd_charIndex = ?, rd_time = ? WHERE bk_path = ? AND ggnum = ? AND bk_type = ?");
      }

      this.updateBookNameProgressStmt.bindString(1, name);
      this.updateBookNameProgressStmt.bindLong(2, (long)chapterId);
      this.updateBookNameProgressStmt.bindLong(3, (long)charIndex);
      SqlHelper.bindDateOrNull(this.updateBookNameProgressStmt, 4, readTime);
      this.updateBookNameProgressStmt.bindString(5, path);
      this.updateBookNameProgressStmt.bindString(6, AppConfig.getBuglyUid());
      this.updateBookNameProgressStmt.bindLong(7, (long)type);

      try {
         this.updateBookNameProgressStmt.execute();
      } catch (SQLiteFullException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      } catch (SQLiteException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      }

   }

   /**
    * Sets cover_path on every row for this online book and bk_type whose ggnum is not 999. The
    * "123" copy and the uid copy therefore change together, while the "999" row keeps its cover.
    * The path argument is the bare id; the prefix is added here.
    */
   public synchronized void updateCoverPath(String path, String coverPath, int bookType) {
      String bk_path = "ggbooknet/" + path;
      if(this.updateCoverPathStmt == null) {
         this.updateCoverPathStmt = this.database.compileStatement("UPDATE OR IGNORE Books SET cover_path = ? WHERE bk_path = ? and ggnum != 999 and bk_type = ?");
      }

      this.updateCoverPathStmt.bindString(1, coverPath);
      this.updateCoverPathStmt.bindString(2, bk_path);
      this.updateCoverPathStmt.bindLong(3, (long)bookType);

      try {
         this.updateCoverPathStmt.execute();
      } catch (SQLiteFullException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      } catch (SQLiteException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      }

   }

   /**
    * Renames all rows for this online book and type except the "999" copy, using the same filter
    * as updateCoverPath.
    */
   public synchronized void updateBookName(String path, String name, int bookType) {
      String bk_path = "ggbooknet/" + path;
      if(this.updateBookNameByPathStmt == null) {
         this.updateBookNameByPathStmt = this.database.compileStatement("UPDATE OR IGNORE Books SET bk_name = ? WHERE bk_path = ? and ggnum != 999 and bk_type = ?");
      }

      this.updateBookNameByPathStmt.bindString(1, name);
      this.updateBookNameByPathStmt.bindString(2, bk_path);
      this.updateBookNameByPathStmt.bindLong(3, (long)bookType);

      try {
         this.updateBookNameByPathStmt.execute();
      } catch (SQLiteFullException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      } catch (SQLiteException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      }

   }

   /**
    * Stores the position, writes the current time into rd_time, and then refreshes the book's
    * LastReads entry. readText must not be null because of bindString. An UPDATE that matches no
    * row still reaches touchLastRead, so a last-read entry can be created for an id that has no
    * Books row.
    */
   public synchronized void updateReadProgress(long bookId, String readText, int chapterId, int charIndex, float progress, int segmentId) {
      if(this.updateReadProgressStmt == null) {
         this.updateReadProgressStmt = this.database.compileStatement("UPDATE OR IGNORE Books SET rd_chapterId = ?, rd_segmentId = ?, rd_charIndex = ?, rd_progress = ?, rd_text = ?, rd_time = ? WHERE bk_id = ?");
      }

      this.updateReadProgressStmt.bindLong(1, (long)chapterId);
      this.updateReadProgressStmt.bindLong(2, (long)segmentId);
      this.updateReadProgressStmt.bindLong(3, (long)charIndex);
      this.updateReadProgressStmt.bindDouble(4, (double)progress);
      this.updateReadProgressStmt.bindString(5, readText);
      SqlHelper.bindDateOrNull(this.updateReadProgressStmt, 6, new Date());
      this.updateReadProgressStmt.bindLong(7, bookId);

      try {
         this.updateReadProgressStmt.execute();
         // Placed inside the try so a failed update adds no last-read entry. A SQLite error thrown
         // by touchLastRead's own query or insert is handled by the same catch clauses.
         this.touchLastRead(bookId);
      } catch (SQLiteFullException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      } catch (SQLiteException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      }

   }

   /**
    * Changes one row's bk_type by primary key. touchBook uses it to move a row it found under a
    * related type to the requested one.
    */
   public synchronized void updateBookType(long bookId, int bookType) {
      if(this.updateBookTypeStmt == null) {
         this.updateBookTypeStmt = this.database.compileStatement("UPDATE OR IGNORE Books SET bk_type = ? WHERE bk_id = ?");
      }

      this.updateBookTypeStmt.bindLong(1, (long)bookType);
      this.updateBookTypeStmt.bindLong(2, bookId);

      try {
         this.updateBookTypeStmt.execute();
      } catch (SQLiteFullException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      } catch (SQLiteException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      }

   }

   /**
    * Moves the saved position to a chapter and segment without touching rd_charIndex, rd_progress
    * or rd_time, so the book keeps its place in queryBooks' rd_time order.
    */
   public synchronized void updateChapterSegment(long bookId, int chapterId, int segmentId) {
      if(this.updateChapterSegmentStmt == null) {
         this.updateChapterSegmentStmt = this.database.compileStatement("UPDATE OR IGNORE Books SET rd_chapterId = ?, rd_segmentId = ? WHERE bk_id = ?");
      }

      this.updateChapterSegmentStmt.bindLong(1, (long)chapterId);
      this.updateChapterSegmentStmt.bindLong(2, (long)segmentId);
      this.updateChapterSegmentStmt.bindLong(3, bookId);

      try {
         this.updateChapterSegmentStmt.execute();
      } catch (SQLiteFullException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      } catch (SQLiteException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      }

   }

   /**
    * Deleting a Books row fires the two triggers, which delete its Bookmarks and LastReads rows
    * first. ReadNotes has no such trigger; its rows are removed by deleteNotesByBook.
    */
   public synchronized void deleteBook(int bookId) {
      if(this.deleteBookStmt == null) {
         this.deleteBookStmt = this.database.compileStatement("DELETE FROM Books WHERE bk_id = ?");
      }

      this.deleteBookStmt.bindLong(1, (long)bookId);

      try {
         this.deleteBookStmt.execute();
      } catch (SQLiteFullException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      } catch (SQLiteException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      }

   }

   /**
    * Unlike the cover and name updates, this one has no ggnum filter, so every row for the online
    * book and type gets the new coverLoadState, whoever it belongs to.
    */
   public synchronized void updateLoadState(String bookPath, int loadState, int bookType) {
      String book_path = "ggbooknet/" + bookPath;
      if(this.updateLoadStateStmt == null) {
         this.updateLoadStateStmt = this.database.compileStatement("UPDATE OR IGNORE Books SET coverLoadState = ? WHERE bk_path =? and bk_type = ?");
      }

      this.updateLoadStateStmt.bindLong(1, (long)loadState);
      this.updateLoadStateStmt.bindString(2, book_path);
      this.updateLoadStateStmt.bindLong(3, (long)bookType);

      try {
         this.updateLoadStateStmt.execute();
      } catch (SQLiteFullException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      } catch (SQLiteException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      }

   }

   /**
    * Returns the rows under "123" or the AppConfig uid, newest rd_time first, leaving out those
    * with bk_type 8 or 16.
    */
   public List<BookRecord> getBooksForCurrentUser() {
      return this.queryCurrentUserBooks();
   }

   /**
    * Returns every Books row with no ownership or type filter, each with its path prefix stripped.
    */
   public List<BookRecord> getAllBooks() {
      return this.queryBooks("", false);
   }

   private List<BookRecord> queryCurrentUserBooks() {
      return this.queryBooks("where ggnum = \'123\' or ggnum = \'" + AppConfig.getBuglyUid() + "\'", true);
   }

   /**
    * Reads the matching rows with the newest rd_time first; SQLite sorts NULL below every value,
    * so rows never read come last under DESC. When filterLegacyDuplicates is set, rows whose
    * bk_type (loaded into source) is 8 or 16 are skipped. The rest have their path stripped. The
    * result is an empty list, not null, when nothing matches.
    */
   private List<BookRecord> queryBooks(String whereClause, boolean filterLegacyDuplicates) {
      ArrayList books = new ArrayList();
      Cursor cursor = this.database.rawQuery("SELECT * FROM Books " + whereClause + " ORDER BY rd_time DESC", null);

      while(cursor.moveToNext()) {
         BookRecord bookRecord = new BookRecord();
         bookRecord.bookId = cursor.getInt(0);
         bookRecord.recordId = cursor.getInt(1);
         bookRecord.name = cursor.getString(2);
         bookRecord.path = cursor.getString(3);
         bookRecord.source = cursor.getInt(4);
         bookRecord.imagePath = cursor.getString(5);
         bookRecord.addTime = SqlHelper.readDate(cursor, 6);
         bookRecord.coverUrl = cursor.getString(7);
         bookRecord.chapterId = cursor.getInt(8);
         bookRecord.charIndex = cursor.getInt(9);
         bookRecord.progress = cursor.getFloat(10);
         bookRecord.nameOrder = cursor.getInt(11);
         bookRecord.pinyin = cursor.getString(12);
         bookRecord.coverLoadState = cursor.getInt(13);
         bookRecord.segmentId = cursor.getInt(14);
         bookRecord.type = cursor.getInt(15);
         bookRecord.hasBookmark = cursor.getInt(16);
         bookRecord.zoom = cursor.getFloat(17);
         bookRecord.ggNum = cursor.getString(18);
         // Because && binds tighter than ||, this reads as keep-all when the flag is off, else
         // keep when source is neither 8 nor 16. With the flag on, a type 6 row is kept and a type
         // 16 row is dropped.
         if(!filterLegacyDuplicates || bookRecord.source != 8 && bookRecord.source != 16) {
            this.stripPathPrefix(bookRecord);
            books.add(bookRecord);
         }
      }

      cursor.close();
      return books;
   }

   /**
    * Builds a record for online book bookId holding the given position, with readTime stored as
    * rd_time. It then inserts through insertBook, so the ggnum defaulting applies. The path is set
    * after construction, which replaces the empty string given to the constructor. imagePath is
    * applied only when it is non-empty.
    */
   public long addBook(int bookId, int bookType, String name, int chapterId, int charIndex, Date readTime, String imagePath) {
      String path = "ggbooknet/" + bookId;
      BookRecord bookRecord = new BookRecord(name, "", bookType);
      bookRecord.chapterId = chapterId;
      bookRecord.charIndex = charIndex;
      bookRecord.addTime = readTime;
      // type is written to the bk_kind column; online rows created by this class use 1.
      bookRecord.type = 1;
      bookRecord.path = path;
      if(imagePath != null && imagePath.length() != 0) {
         bookRecord.imagePath = imagePath;
      }

      return this.insertBook(bookRecord);
   }

   /**
    * For bookType 6 or 9, looks for an existing row under "999" first, then under the AppConfig
    * uid, accepting types {6, 8} or {9, 16}. A match has its bk_type set to bookType, and its
    * bk_id is returned. With no match, or any other bookType, a new row is inserted under "999"
    * with bk_kind 1. The result is its id, or -1 if the insert was ignored.
    */
   public long touchBook(int bookId, String name, String imagePath, int bookType) {
      long rowId = 0L;
      BookRecord match = null;
      // The assignment in the condition runs the "999" lookup, and the uid lookup runs only if
      // that found nothing. A type 6 call that hits under "999" makes the condition false and then
      // fails the bookType == 9 test, so the match is kept and no insert happens.
      if(bookType == 6 && (match = this.queryBook(bookId, "999", new int[]{6, 8})) == null) {
         match = this.queryBook(bookId, AppConfig.getBuglyUid(), new int[]{6, 8});
      } else if(bookType == 9) {
         match = this.queryBook(bookId, "999", new int[]{9, 16});
         if(match == null) {
            match = this.queryBook(bookId, AppConfig.getBuglyUid(), new int[]{9, 16});
         }
      }

      if(match != null) {
         this.updateBookType(match.bookId, bookType);
         rowId = (long)match.bookId;
      } else {
         String path = "ggbooknet/" + bookId;
         BookRecord record = this.createBookRecord(name, path, imagePath, bookType);
         record.type = 1;
         // Calls insertBookRow directly, so ggnum is forced to "999" instead of insertBook's "123"
         // or uid default.
         rowId = this.insertBookRow(record, "999");
      }

      return rowId;
   }

   /**
    * Shortcut for the 6/8 group.
    */
   public long getOrAddBook(int bookId, String name, String imagePath) {
      return this.getOrAddBookOfType(bookId, name, imagePath, 6);
   }

   /**
    * Maps each pair of types to one lookup: 6 and 8 use findOnlineBook, 9 and 16 use
    * findBookInGroup9, and 17 and 18 use findBookInGroup17. A found row's bk_id is returned as is,
    * and unlike touchBook its type is not changed. With no row, a new record with bk_kind 1 goes
    * through insertBook. Any other type returns 0 without touching the database.
    */
   public long getOrAddBookOfType(int bookId, String name, String imagePath, int bookType) {
      long rowId;
      BookRecord match;
      String path;
      BookRecord record;
      switch(bookType) {
      case 6:
      case 8:
         match = this.findOnlineBook(bookId);
         if(match == null) {
            path = "ggbooknet/" + bookId;
            record = this.createBookRecord(name, path, imagePath, bookType);
            record.type = 1;
            rowId = this.insertBook(record);
         } else {
            rowId = (long)match.bookId;
         }
         break;
      case 9:
      case 16:
         match = this.findBookInGroup9(bookId);
         if(match == null) {
            path = "ggbooknet/" + bookId;
            record = this.createBookRecord(name, path, imagePath, bookType);
            record.type = 1;
            rowId = this.insertBook(record);
         } else {
            rowId = (long)match.bookId;
         }
         break;
      case 17:
      case 18:
         match = this.findBookInGroup17(bookId);
         if(match == null) {
            path = "ggbooknet/" + bookId;
            record = this.createBookRecord(name, path, imagePath, bookType);
            record.type = 1;
            rowId = this.insertBook(record);
         } else {
            rowId = (long)match.bookId;
         }
         break;
      default:
         rowId = 0L;
         break;
      }

      return rowId;
   }

   /**
    * Returns 0 when the 17/18 group already has the book, rather than the existing id, so callers
    * can tell a hit from an insert, which returns the new id or -1. coverUrl ends up in the
    * rd_text column, because that is where insertBookRow binds the coverUrl field.
    */
   public long addBookIfMissing(int bookId, String name, String imagePath, String coverUrl, int bookType) {
      BookRecord match = this.findBookInGroup17(bookId);
      long rowId;
      if(match == null) {
         String path = "ggbooknet/" + bookId;
         BookRecord record = this.createBookRecord(name, path, imagePath, bookType);
         record.coverUrl = coverUrl;
         record.type = 1;
         rowId = this.insertBook(record);
      } else {
         rowId = 0L;
      }

      return rowId;
   }

   public BookRecord createBookRecord(String name, String path, String imagePath, int bookType) {
      return new BookRecord(name, path, imagePath, bookType, 0, null, 0);
   }

   public BookRecord createBookRecordSimple(String name, String path, int bookType) {
      return new BookRecord(name, path, bookType);
   }

   /**
    * Adds a bookmark stamped with the current time. estab_time is the sort key in findBookDetail.
    * Returns the AUTOINCREMENT bm_id, or -1 when the insert was ignored.
    */
   public synchronized long insertBookmark(int bookId, int chapterId, int segmentId, int charIndex, float progress, String readText) {
      if(this.insertBookmarkStmt == null) {
         this.insertBookmarkStmt = this.database.compileStatement("INSERT OR IGNORE INTO Bookmarks (bk_id, estab_time, rd_text, rd_chapterId, rd_charIndex, rd_progress, rd_segmentId) VALUES (?,?,?,?,?,?,?)");
      }

      this.insertBookmarkStmt.bindLong(1, (long)bookId);
      SqlHelper.bindDateOrNull(this.insertBookmarkStmt, 2, new Date());
      SqlHelper.bindStringOrNull(this.insertBookmarkStmt, 3, readText);
      this.insertBookmarkStmt.bindLong(4, (long)chapterId);
      this.insertBookmarkStmt.bindLong(5, (long)charIndex);
      this.insertBookmarkStmt.bindDouble(6, (double)progress);
      this.insertBookmarkStmt.bindLong(7, (long)segmentId);
      return this.insertBookmarkStmt.executeInsert();
   }

   /**
    * The position's index field fills the bk_id column of the new bookmark.
    */
   public long insertBookmarkRecord(TextPosition position) {
      return this.insertBookmark(position.index, position.chapterId, position.segmentId, position.charIndex, position.progress, position.text);
   }

   /**
    * Returns null when no Books row has this id. Otherwise it builds a Chapter from the book's
    * name, bare path, bk_type and bk_kind, and adds one TextPosition per bookmark, newest
    * estab_time first.
    */
   public Chapter findBookDetail(int bookId) {
      BookRecord bookRecord = this.findBookById((long)bookId);
      if(bookRecord == null) {
         return null;
      } else {
         String path = bookRecord.path;
         if(path.startsWith("ggbooknet/")) {
            path = path.substring("ggbooknet/".length());
         }

         Chapter bookDetail = new Chapter(bookId, bookRecord.name, path, bookRecord.source, bookRecord.type);
         Cursor cursor = this.database.rawQuery("SELECT * FROM Bookmarks WHERE bk_id = \'" + bookId + "\'" + "ORDER BY estab_time DESC", null);

         while(cursor.moveToNext()) {
            // Bookmarks positions are bm_id 0, bk_id 1, estab_time 2, rd_text 3, rd_chapterId 4,
            // rd_charIndex 5, rd_progress 6 and rd_segmentId 7. The bm_id becomes the position's
            // index, which deleteBookmark takes back.
            long index = cursor.getLong(0);
            String text = cursor.getString(3);
            Date timeStamp = SqlHelper.readDate(cursor, 2);
            int chapterId = cursor.getInt(4);
            int segmentId = cursor.getInt(7);
            int charIndex = cursor.getInt(5);
            float progress = cursor.getFloat(6);
            TextPosition textPosition = new TextPosition(index, text, timeStamp, chapterId, charIndex, progress, segmentId);
            bookDetail.addSegment(textPosition);
         }

         cursor.close();
         return bookDetail;
      }
   }

   /**
    * Removes one bookmark by bm_id; other bookmarks of the same book are left alone.
    */
   public synchronized void deleteBookmark(long bookmarkId) {
      if(this.deleteBookmarkStmt == null) {
         this.deleteBookmarkStmt = this.database.compileStatement("DELETE FROM Bookmarks WHERE bm_id = ?");
      }

      this.deleteBookmarkStmt.bindLong(1, bookmarkId);

      try {
         this.deleteBookmarkStmt.execute();
      } catch (SQLiteFullException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      } catch (SQLiteException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      }

   }

   /**
    * Builds the recently read list from LastReads, newest first, keeping only books that are still
    * present and visible. Returns null rather than an empty list when LastReads has no rows. For
    * example, with 18 visible books the entries for list positions 15 to 17 are deleted and the
    * list is rebuilt from the remaining ids, leaving the 15 newest.
    */
   public List<BookRecord> getRecentBooks() {
      ArrayList recentBooks = new ArrayList();
      List bookIdsOfStaleLastRead = this.queryLastReadIds();
      if(bookIdsOfStaleLastRead != null && bookIdsOfStaleLastRead.size() != 0) {
         int staleCount;
         BookRecord staleBook;
         for(staleCount = 0; staleCount < bookIdsOfStaleLastRead.size(); ++staleCount) {
            // A LastReads row whose book is gone yields null from findBookById, which
            // isVisibleBook rejects.
            staleBook = this.findBookById((long)((Integer)bookIdsOfStaleLastRead.get(staleCount)).intValue());
            if(this.isVisibleBook(staleBook)) {
               recentBooks.add(staleBook);
            }
         }

         // Keep only the 15 most recent entries in the last-read table.
         if(recentBooks.size() > 15) {
            for(staleCount = 15; staleCount < recentBooks.size(); ++staleCount) {
               staleBook = (BookRecord)recentBooks.get(staleCount);
               // An entry with bookId 0 is skipped, so no delete is issued for it.
               if(staleBook != null && staleBook.bookId != 0) {
                  this.deleteLastRead(staleBook.bookId);
               }
            }

            // Rebuilding from the table, instead of cutting the list, keeps the result in step
            // with what was actually deleted; entries of invisible books stay in LastReads and are
            // filtered out again.
            List remainingIds = this.queryLastReadIds();
            recentBooks.clear();

            for(int index = 0; index < remainingIds.size(); ++index) {
               BookRecord book = this.findBookById((long)((Integer)remainingIds.get(index)).intValue());
               if(this.isVisibleBook(book)) {
                  recentBooks.add(book);
               }
            }
         }
      } else {
         recentBooks = null;
      }

      return recentBooks;
   }

   /**
    * A null record is not visible. Rows under "999" or "123" are visible regardless of the user,
    * and any other row only when its ggnum equals a non-null AppConfig uid.
    */
   private boolean isVisibleBook(BookRecord bookRecord) {
      boolean isVisible = false;
      if(bookRecord != null && ("999".equals(bookRecord.ggNum) || "123".equals(bookRecord.ggNum) || AppConfig.getBuglyUid() != null && AppConfig.getBuglyUid().equals(bookRecord.ggNum))) {
         isVisible = true;
      }

      return isVisible;
   }

   /**
    * Returns book ids ordered by lr_time, newest first, and an empty list when the table has no
    * rows.
    */
   private List<Integer> queryLastReadIds() {
      ArrayList bookIds = new ArrayList();
      Cursor cursor = this.database.rawQuery("SELECT lr_bk_id FROM LastReads ORDER BY lr_time DESC", null);

      while(cursor.moveToNext()) {
         bookIds.add(Integer.valueOf(cursor.getInt(0)));
      }

      cursor.close();
      return bookIds;
   }

   /**
    * The count is read only after moveToNext succeeds, so it stays 0 when the book has no
    * LastReads row. A new book gets a row with the current time; an existing one has its lr_time
    * refreshed, which moves it to the front of queryLastReadIds. It runs while updateReadProgress
    * holds the instance lock, and Java monitors are reentrant, so the synchronized calls below do
    * not block.
    */
   private void touchLastRead(long bookId) {
      Cursor cursor = this.database.rawQuery("SELECT * FROM LastReads WHERE lr_bk_id = \'" + bookId + "\'", null);
      int currentReadTime = 0;
      if(cursor.moveToNext()) {
         currentReadTime = cursor.getCount();
      }

      cursor.close();
      if(currentReadTime == 0) {
         this.insertLastRead(bookId, new Date());
      } else {
         this.updateLastReadTime(bookId);
      }

   }

   /**
    * Returns the new lr_id, or -1 when the insert was ignored; unlike the update methods, SQLite
    * errors here reach the caller.
    */
   public synchronized long insertLastRead(long bookId, Date readTime) {
      if(this.insertLastReadStmt == null) {
         this.insertLastReadStmt = this.database.compileStatement("INSERT OR IGNORE INTO LastReads (lr_time, lr_bk_id) VALUES (?,?)");
      }

      SqlHelper.bindDateOrNull(this.insertLastReadStmt, 1, readTime);
      this.insertLastReadStmt.bindLong(2, bookId);
      return this.insertLastReadStmt.executeInsert();
   }

   /**
    * Removes every LastReads row for the book; getRecentBooks uses it to trim the list.
    */
   public synchronized void deleteLastRead(int bookId) {
      if(this.deleteLastReadStmt == null) {
         this.deleteLastReadStmt = this.database.compileStatement("DELETE FROM LastReads WHERE lr_bk_id = ?");
      }

      this.deleteLastReadStmt.bindLong(1, (long)bookId);

      try {
         this.deleteLastReadStmt.execute();
      } catch (SQLiteFullException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      } catch (SQLiteException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      }

   }

   /**
    * Sets the current time on every LastReads row of the book, so duplicates, if any, move
    * together.
    */
   private synchronized void updateLastReadTime(long bookId) {
      if(this.updateLastReadStmt == null) {
         this.updateLastReadStmt = this.database.compileStatement("UPDATE OR IGNORE LastReads SET lr_time = ? WHERE lr_bk_id = ?");
      }

      SqlHelper.bindDateOrNull(this.updateLastReadStmt, 1, new Date());
      this.updateLastReadStmt.bindLong(2, bookId);

      try {
         this.updateLastReadStmt.execute();
      } catch (SQLiteFullException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      } catch (SQLiteException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      }

   }

   /**
    * Inserts each item as a new HotSearch row inside one transaction, so either all rows commit or
    * an exception rolls back the batch. Existing rows are kept and nothing is deduplicated, so
    * replacing the list takes clearHotSearch first. The Runnable runs on the calling thread while
    * this method holds the lock, which also covers compiling into the shared statement field.
    */
   public synchronized void saveHotSearch(final List<HotSearchItem> hotList) {
      this.runInTransaction(new Runnable() {
         @Override
         public void run() {
            if(BookDatabase.this.insertHotSearchStmt == null) {
               BookDatabase.this.insertHotSearchStmt = BookDatabase.this.database.compileStatement("INSERT OR IGNORE INTO HotSearch (name,type,hot,code,py) VALUES (?,?,?,?,?)");
            }

            Iterator iterator = hotList.iterator();

            while(iterator.hasNext()) {
               HotSearchItem item = (HotSearchItem)iterator.next();
               // Item fields map to columns: keyword to name, flag to type, weight to hot, initial
               // to code, pinyin to py. getHotSearch filters on code.
               SqlHelper.bindStringOrNull(BookDatabase.this.insertHotSearchStmt, 1, item.getKeyword());
               BookDatabase.this.insertHotSearchStmt.bindLong(2, (long)item.getFlag());
               BookDatabase.this.insertHotSearchStmt.bindLong(3, (long)item.getWeight());
               BookDatabase.this.insertHotSearchStmt.bindLong(4, (long)item.getInitial());
               SqlHelper.bindStringOrNull(BookDatabase.this.insertHotSearchStmt, 5, item.getPinyin());
               BookDatabase.this.insertHotSearchStmt.executeInsert();
            }

         }
      });
   }

   /**
    * Upserts each keyword by exact name inside one transaction. A count above 0 updates flag,
    * weight, code and py; a count of 0 inserts a new row; a count of -1, meaning the lookup
    * failed, skips the item. getPinyin and getKeyword must not be null because bindString rejects
    * null.
    */
   public synchronized void saveSearchKeywords(final List<SearchKeyword> keywordList) {
      this.runInTransaction(new Runnable() {
         @Override
         public void run() {
            Iterator iterator = keywordList.iterator();

            while(iterator.hasNext()) {
               SearchKeyword item = (SearchKeyword)iterator.next();
               int count = BookDatabase.this.countSearchKeyword(item.getKeyword());
               if(count > 0) {
                  if(BookDatabase.this.updateSearchKeywordStmt == null) {
                     BookDatabase.this.updateSearchKeywordStmt = BookDatabase.this.database.compileStatement("UPDATE SearchKeyWord SET flag =?,weight=?,code=?,py=? WHERE name = ?");
                  }

                  BookDatabase.this.updateSearchKeywordStmt.bindLong(1, (long)item.getFlag());
                  BookDatabase.this.updateSearchKeywordStmt.bindLong(2, (long)item.getWeight());
                  BookDatabase.this.updateSearchKeywordStmt.bindLong(3, (long)item.getInitial());
                  BookDatabase.this.updateSearchKeywordStmt.bindString(4, item.getPinyin());
                  BookDatabase.this.updateSearchKeywordStmt.bindString(5, item.getKeyword());
                  BookDatabase.this.updateSearchKeywordStmt.executeInsert();
               } else if(count == 0) {
                  if(BookDatabase.this.insertSearchKeywordStmt == null) {
                     BookDatabase.this.insertSearchKeywordStmt = BookDatabase.this.database.compileStatement("INSERT OR IGNORE INTO SearchKeyWord (name,flag,weight,code,py) VALUES (?,?,?,?,?)");
                  }

                  BookDatabase.this.insertSearchKeywordStmt.bindString(1, item.getKeyword());
                  BookDatabase.this.insertSearchKeywordStmt.bindLong(2, (long)item.getFlag());
                  BookDatabase.this.insertSearchKeywordStmt.bindLong(3, (long)item.getWeight());
                  BookDatabase.this.insertSearchKeywordStmt.bindLong(4, (long)item.getInitial());
                  BookDatabase.this.insertSearchKeywordStmt.bindString(5, item.getPinyin());
                  BookDatabase.this.insertSearchKeywordStmt.executeInsert();
               }
            }

         }
      });
   }

   /**
    * Empties SearchKeyWord; SQLite errors are posted to the RxBus rather than thrown.
    */
   public synchronized void clearSearchKeywords() {
      if(this.deleteSearchKeywordStmt == null) {
         this.deleteSearchKeywordStmt = this.database.compileStatement("DELETE FROM SearchKeyWord");
      }

      try {
         this.deleteSearchKeywordStmt.execute();
      } catch (SQLiteFullException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      } catch (SQLiteException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      }

   }

   /**
    * Returns rows whose code equals type, in table order, and an empty list when none match. The
    * stored hot value becomes the item's weight and the type column its flag. The passed type is
    * given to each item in place of the stored code, which the WHERE clause makes equal.
    */
   public List<HotSearchItem> getHotSearch(int type) {
      Cursor cursor = this.database.rawQuery("SELECT * FROM HotSearch WHERE code = \'" + type + "\'", null);
      ArrayList hotList = new ArrayList();

      while(cursor.moveToNext()) {
         int id = cursor.getInt(0);
         String name = cursor.getString(1);
         int flag = cursor.getInt(2);
         int weight = cursor.getInt(3);
         String spell = cursor.getString(5);
         HotSearchItem hotSearchItem = new HotSearchItem(id, name, flag, weight, type, spell);
         hotList.add(hotSearchItem);
      }

      cursor.close();
      return hotList;
   }

   /**
    * Empties HotSearch so a following saveHotSearch call replaces the stored list.
    */
   public synchronized void clearHotSearch() {
      if(this.deleteHotSearchStmt == null) {
         this.deleteHotSearchStmt = this.database.compileStatement("DELETE FROM HotSearch");
      }

      try {
         this.deleteHotSearchStmt.execute();
      } catch (SQLiteFullException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      } catch (SQLiteException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      }

   }

   /**
    * Returns the number of rows with exactly this name, 0 when there are none, or -1 when the
    * query throws. saveSearchKeywords tells these three cases apart. The count is taken from the
    * cursor only after moveToNext succeeds.
    */
   public int countSearchKeyword(String keywordName) {
      int count = 0;

      try {
         String sql = "SELECT * FROM SearchKeyWord WHERE name = ?";
         Cursor cursor = this.database.rawQuery(sql, new String[]{keywordName});
         if(cursor.moveToNext()) {
            count = cursor.getCount();
         }

         cursor.close();
      } catch (Exception ex) {
         ex.printStackTrace();
         count = -1;
      }

      return count;
   }

   /**
    * Returns keywords with this code and flag 0, heaviest weight first, and an empty list when
    * nothing matches or the query fails.
    */
   public List<SearchKeyword> getSearchKeywords(int type) {
      ArrayList keywordList = new ArrayList();

      try {
         Cursor cursor = this.database.rawQuery("SELECT * FROM SearchKeyWord WHERE code = \'" + type + "\'  AND flag=\'0\' ORDER BY weight DESC", null);

         while(cursor.moveToNext()) {
            String name = cursor.getString(1);
            int flag = cursor.getInt(2);
            int weight = cursor.getInt(3);
            String py = cursor.getString(5);
            SearchKeyword keyword = new SearchKeyword(name, flag, weight, type, py);
            keywordList.add(keyword);
         }

         cursor.close();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      return keywordList;
   }

   /**
    * REPLACE works with the unique index. When a note already covers the same bookId, pId, segId
    * and span, SQLite deletes that row and inserts a new one, so the note gets a new noteId.
    * noteDate is set to the current time whatever the NoteInfo holds. Any exception, including a
    * failed compile, leaves the result at -1.
    */
   public synchronized long insertNote(NoteInfo noteInfo) {
      long result = -1L;

      try {
         if(this.insertNoteStmt == null) {
            this.insertNoteStmt = this.database.compileStatement("REPLACE INTO ReadNotes (bookId, pId, segId, beginIndex, endIndex, content, colorType, noteDate, remark,percent, charIndexInChapter,bookType) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
         }

         SqlHelper.bindStringOrNull(this.insertNoteStmt, 1, noteInfo.getBookId());
         this.insertNoteStmt.bindLong(2, (long)noteInfo.getpId());
         this.insertNoteStmt.bindLong(3, (long)noteInfo.getSegId());
         this.insertNoteStmt.bindLong(4, (long)noteInfo.getBeginIndex());
         this.insertNoteStmt.bindLong(5, (long)noteInfo.getEndIndex());
         SqlHelper.bindStringOrNull(this.insertNoteStmt, 6, noteInfo.getContent());
         this.insertNoteStmt.bindLong(7, (long)noteInfo.getColorType());
         SqlHelper.bindDateOrNull(this.insertNoteStmt, 8, new Date());
         SqlHelper.bindStringOrNull(this.insertNoteStmt, 9, noteInfo.getRemark());
         this.insertNoteStmt.bindDouble(10, (double)noteInfo.getPercent());
         this.insertNoteStmt.bindLong(11, (long)noteInfo.getCharIndexInChapter());
         this.insertNoteStmt.bindLong(12, (long)noteInfo.getBookType());
         result = this.insertNoteStmt.executeInsert();
      } catch (Exception ignored) {
      }

      return result;
   }

   /**
    * Matches on span, book, pId and bookType; segId is not part of the match. SQLite errors are
    * posted to the RxBus.
    */
   public synchronized void deleteNote(String bookId, int type, int pId, int beginIndex, int endIndex) {
      try {
         if(this.deleteNoteStmt == null) {
            this.deleteNoteStmt = this.database.compileStatement("DELETE FROM ReadNotes WHERE beginIndex =? AND endIndex=? AND bookId=? AND pId=? AND bookType=?");
         }

         this.deleteNoteStmt.bindLong(1, (long)beginIndex);
         this.deleteNoteStmt.bindLong(2, (long)endIndex);
         SqlHelper.bindStringOrNull(this.deleteNoteStmt, 3, bookId);
         this.deleteNoteStmt.bindLong(4, (long)pId);
         this.deleteNoteStmt.bindLong(5, (long)type);
         this.deleteNoteStmt.execute();
      } catch (SQLiteFullException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      } catch (SQLiteException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      }

   }

   /**
    * Unlike insertNote, this keeps the NoteInfo's own date. The remark must not be null:
    * bindString would throw IllegalArgumentException, which is not a SQLiteException and so leaves
    * this method. No row changes when the span and book match nothing.
    */
   public synchronized void updateNote(NoteInfo noteInfo) {
      try {
         if(this.updateNoteStmt == null) {
            this.updateNoteStmt = this.database.compileStatement("UPDATE OR IGNORE ReadNotes SET noteDate = ?, remark = ?, colorType = ? WHERE beginIndex = ? AND endIndex = ? AND bookId = ? AND pId = ? AND bookType=?");
         }

         SqlHelper.bindDateOrNull(this.updateNoteStmt, 1, noteInfo.getNoteDate());
         this.updateNoteStmt.bindString(2, noteInfo.getRemark());
         this.updateNoteStmt.bindLong(3, (long)noteInfo.getColorType());
         this.updateNoteStmt.bindLong(4, (long)noteInfo.getBeginIndex());
         this.updateNoteStmt.bindLong(5, (long)noteInfo.getEndIndex());
         SqlHelper.bindStringOrNull(this.updateNoteStmt, 6, noteInfo.getBookId());
         this.updateNoteStmt.bindLong(7, (long)noteInfo.getpId());
         this.updateNoteStmt.bindLong(8, (long)noteInfo.getBookType());
         this.updateNoteStmt.execute();
      } catch (SQLiteFullException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      } catch (SQLiteException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      }

   }

   /**
    * The caller's fragment is appended after WHERE 1=1, so it must be empty or begin with AND; an
    * empty fragment matches every row. When several rows match, the loop overwrites one NoteInfo
    * and the last row wins. With no match, or when the query throws, the new NoteInfo is returned
    * with only what was set before that point.
    */
   public NoteInfo queryNote(String where) {
      NoteInfo info = new NoteInfo();
      String sql = "SELECT * FROM ReadNotes WHERE 1=1 " + where;

      try {
         Cursor cursor = this.database.rawQuery(sql, null);

         while(cursor.moveToNext()) {
            info.setNoteId(cursor.getInt(0));
            info.setBookId(cursor.getString(1));
            info.setpId(cursor.getInt(2));
            info.setSegId(cursor.getInt(3));
            info.setBeginIndex(cursor.getInt(4));
            info.setEndIndex(cursor.getInt(5));
            info.setContent(cursor.getString(6));
            info.setColorType(cursor.getInt(7));
            info.setNoteDate(SqlHelper.readDate(cursor, 8));
            info.setRemark(cursor.getString(9));
            info.setPercent(cursor.getFloat(10));
            info.setCharIndexInChapter(cursor.getInt(11));
            info.setBookType(cursor.getInt(12));
         }

         cursor.close();
      } catch (Exception ignored) {
      }

      return info;
   }

   /**
    * A pId of -1 returns all notes of the book, sorted by pId, percent and beginIndex; any other
    * value returns that pId's notes by beginIndex. The bookId argument is given to each NoteInfo
    * instead of being read from column 1. Failures return what was collected so far.
    */
   public List<NoteInfo> queryNotes(String bookId, int pId) {
      ArrayList notes = new ArrayList();

      try {
         String sql = "";
         if(pId == -1) {
            sql = "SELECT * FROM ReadNotes WHERE bookId = ? ORDER BY pId,percent,beginIndex ";
         } else {
            sql = "SELECT * FROM ReadNotes WHERE bookId = ? AND pId=" + pId + " ORDER BY beginIndex";
         }

         Cursor cursor = this.database.rawQuery(sql, new String[]{bookId});

         while(cursor.moveToNext()) {
            NoteInfo info = new NoteInfo(bookId);
            info.setNoteId(cursor.getInt(0));
            info.setpId(cursor.getInt(2));
            info.setSegId(cursor.getInt(3));
            info.setBeginIndex(cursor.getInt(4));
            info.setEndIndex(cursor.getInt(5));
            info.setContent(cursor.getString(6));
            info.setColorType(cursor.getInt(7));
            info.setNoteDate(SqlHelper.readDate(cursor, 8));
            info.setRemark(cursor.getString(9));
            info.setPercent(cursor.getFloat(10));
            info.setCharIndexInChapter(cursor.getInt(11));
            info.setBookType(cursor.getInt(12));
            notes.add(info);
         }

         cursor.close();
      } catch (Exception ignored) {
      }

      return notes;
   }

   /**
    * Removes every note of the book in one statement. It is not synchronized and does not use a
    * cached statement; errors are ignored.
    */
   public void deleteNotesByBook(String bookId) {
      try {
         String sql = "DELETE FROM ReadNotes WHERE bookId = ?";
         this.database.execSQL(sql, new Object[]{bookId});
      } catch (Exception ignored) {
      }

   }

   /**
    * Joins notes to the uid's Books rows and groups them by bk_path, so one online book yields one
    * entry even if it has several rows. noteTotal counts the joined notes and lastDetail is the
    * newest noteDate, which also orders the list. Returns an empty list on failure.
    */
   public List<BookNote> getBookNotes() {
      ArrayList noteList = new ArrayList();

      try {
         String sql = "SELECT a.bookId,b.bk_name,b.cover_path,max(b.ggnum) as ggnum,count(*) as noteTotal,max(noteDate) as lastDetail FROM ReadNotes as a JOIN Books as b on a.bookId = b.bk_id where b.ggnum = \'" + AppConfig.getBuglyUid() + "\' " + "group by b.bk_path order by lastDetail DESC";
         Cursor cursor = this.database.rawQuery(sql, null);

         while(cursor.moveToNext()) {
            BookNote note = new BookNote();
            note.bookId = cursor.getInt(0);
            note.bookName = cursor.getString(1);
            note.bookCover = cursor.getString(2);
            note.noteTotal = cursor.getInt(4);
            note.lastDetail = cursor.getString(5);
            noteList.add(note);
         }

         cursor.close();
      } catch (Exception ignored) {
      }

      return noteList;
   }

   /**
    * Returns the id of an existing equal key, or inserts the key and returns its new id. An empty
    * or null key returns -1 without touching the table. For example, a key already stored as id 4
    * returns 4 with no insert.
    */
   public synchronized long saveDotKey(String dotKey) {
      long result = -1L;
      if(!TextUtils.isEmpty(dotKey)) {
         result = this.findDotKeyId(dotKey);
         if(result <= 0L) {
            if(this.insertDotKeyStmt == null) {
               this.insertDotKeyStmt = this.database.compileStatement("INSERT OR IGNORE INTO dotKey (dotKey) VALUES (?)");
            }

            SqlHelper.bindStringOrNull(this.insertDotKeyStmt, 1, dotKey);
            result = this.insertDotKeyStmt.executeInsert();
         }
      }

      return result;
   }

   /**
    * Returns the first matching id, or -1 when the key is empty or not stored.
    */
   public synchronized long findDotKeyId(String dotKey) {
      long result = -1L;
      if(!TextUtils.isEmpty(dotKey)) {
         Cursor cursor = this.database.rawQuery("SELECT * FROM dotKey WHERE dotKey = ?", new String[]{dotKey});
         if(cursor.moveToNext()) {
            result = (long)cursor.getInt(0);
         }

         cursor.close();
      }

      return result;
   }

   /**
    * For a non-empty list, first deletes every stored row with show = 0, then inserts each entry
    * that does not already exist for its popid and type. Returns how many inserts produced a row
    * id. Rows with any other show value survive the delete, so an entry with the same popid and
    * type is not inserted again. A null or empty list returns 0 and leaves the table unchanged.
    */
   public synchronized long savePopupWindows(List<PopupWindowInfo> popupList) {
      long result = 0L;
      if(popupList != null && popupList.size() != 0) {
         this.clearHiddenPopups();
         Iterator iterator = popupList.iterator();

         while(iterator.hasNext()) {
            PopupWindowInfo info = (PopupWindowInfo)iterator.next();
            if(this.insertPopupWindow(info) != -1L) {
               ++result;
            }
         }
      }

      return result;
   }

   /**
    * Removes the rows with show = 0, which are the same rows getHiddenPopups and
    * getPopupWindowsByType read.
    */
   private void clearHiddenPopups() {
      if(this.deletePopupWindowsStmt == null) {
         this.deletePopupWindowsStmt = this.database.compileStatement("DELETE FROM popWindowInfos WHERE show = 0");
      }

      try {
         this.deletePopupWindowsStmt.execute();
      } catch (SQLiteFullException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      } catch (SQLiteException ex) {
         if(RxBus.getInstance().hasSubscribers()) {
            RxBus.getInstance().post(ex);
         }
      }

   }

   /**
    * Returns the show = 0 rows of one type, in table order; the int is written into the SQL text
    * directly.
    */
   public List<PopupWindowInfo> getPopupWindowsByType(int showType) {
      ArrayList list = new ArrayList();
      Cursor cursor = this.database.rawQuery("SELECT * FROM popWindowInfos WHERE show = 0 AND type = " + showType, null);
      while(cursor.moveToNext()) {
         PopupWindowInfo info = new PopupWindowInfo();
         info.setPopupId(cursor.getInt(1));
         info.setState(cursor.getInt(2));
         info.setType(cursor.getInt(3));
         info.setLeftButtonText(cursor.getString(4));
         info.setRightButtonText(cursor.getString(5));
         info.setLeftButtonAction(cursor.getString(6));
         info.setRightButtonAction(cursor.getString(7));
         info.setImageSrc(cursor.getString(8));
         info.setImageAction(cursor.getString(9));
         list.add(info);
      }

      cursor.close();
      return list;
   }

   /**
    * Returns every row with show = 0 regardless of type, mapped like getPopupWindowsByType.
    */
   public List<PopupWindowInfo> getHiddenPopups() {
      ArrayList list = new ArrayList();
      Cursor cursor = this.database.rawQuery("SELECT * FROM popWindowInfos WHERE show = 0 ", null);
      while(cursor.moveToNext()) {
         PopupWindowInfo info = new PopupWindowInfo();
         info.setPopupId(cursor.getInt(1));
         info.setState(cursor.getInt(2));
         info.setType(cursor.getInt(3));
         info.setLeftButtonText(cursor.getString(4));
         info.setRightButtonText(cursor.getString(5));
         info.setLeftButtonAction(cursor.getString(6));
         info.setRightButtonAction(cursor.getString(7));
         info.setImageSrc(cursor.getString(8));
         info.setImageAction(cursor.getString(9));
         list.add(info);
      }

      cursor.close();
      return list;
   }

   /**
    * Finds rows by popid and type and rewrites the rest. The type binding equals the matched type,
    * so it is not changed, and null texts are stored as empty strings. A null info does nothing.
    */
   public synchronized void updatePopupWindow(PopupWindowInfo info) {
      if(info != null) {
         if(this.updatePopupWindowStmt == null) {
            this.updatePopupWindowStmt = this.database.compileStatement("UPDATE OR IGNORE popWindowInfos SET show =?, type =?,leftText=?,rightText=?, leftAction=?,rightAction=?,imageSrc=?,imageAction= ? WHERE (popid = ? AND type = ?) ");
         }

         this.updatePopupWindowStmt.bindLong(1, (long)info.getState());
         this.updatePopupWindowStmt.bindLong(2, (long)info.getType());
         this.updatePopupWindowStmt.bindString(3, info.getLeftButtonText() == null?"":info.getLeftButtonText());
         this.updatePopupWindowStmt.bindString(4, info.getRightButtonText() == null?"":info.getRightButtonText());
         this.updatePopupWindowStmt.bindString(5, info.getLeftButtonAction() == null?"":info.getLeftButtonAction());
         this.updatePopupWindowStmt.bindString(6, info.getRightButtonAction() == null?"":info.getRightButtonAction());
         this.updatePopupWindowStmt.bindString(7, info.getImageSrc() == null?"":info.getImageSrc());
         this.updatePopupWindowStmt.bindString(8, info.getImageAction() == null?"":info.getImageAction());
         this.updatePopupWindowStmt.bindLong(9, (long)info.getPopupId());
         this.updatePopupWindowStmt.bindLong(10, (long)info.getType());

         try {
            this.updatePopupWindowStmt.execute();
         } catch (SQLiteFullException ex) {
            if(RxBus.getInstance().hasSubscribers()) {
               RxBus.getInstance().post(ex);
            }
         } catch (SQLiteException ex) {
            if(RxBus.getInstance().hasSubscribers()) {
               RxBus.getInstance().post(ex);
            }
         }
      }

   }

   /**
    * Returns -1 for a null info or one whose popid and type are already stored, so this path adds
    * at most one row per pair. Null texts are stored as empty strings, the same as in
    * updatePopupWindow.
    */
   public synchronized long insertPopupWindow(PopupWindowInfo info) {
      long result = -1L;
      if(info != null && !this.hasPopupWindow(info)) {
         if(this.insertPopupWindowStmt == null) {
            this.insertPopupWindowStmt = this.database.compileStatement("INSERT OR IGNORE INTO popWindowInfos (popid,show,type,leftText,rightText,leftAction,rightAction,imageSrc,imageAction) VALUES (?,?,?,?,?,?,?,?,?)");
         }

         this.insertPopupWindowStmt.bindLong(1, (long)info.getPopupId());
         this.insertPopupWindowStmt.bindLong(2, (long)info.getState());
         this.insertPopupWindowStmt.bindLong(3, (long)info.getType());
         this.insertPopupWindowStmt.bindString(4, info.getLeftButtonText() == null?"":info.getLeftButtonText());
         this.insertPopupWindowStmt.bindString(5, info.getRightButtonText() == null?"":info.getRightButtonText());
         this.insertPopupWindowStmt.bindString(6, info.getLeftButtonAction() == null?"":info.getLeftButtonAction());
         this.insertPopupWindowStmt.bindString(7, info.getRightButtonAction() == null?"":info.getRightButtonAction());
         this.insertPopupWindowStmt.bindString(8, info.getImageSrc() == null?"":info.getImageSrc());
         this.insertPopupWindowStmt.bindString(9, info.getImageAction() == null?"":info.getImageAction());
         result = this.insertPopupWindowStmt.executeInsert();
      }

      return result;
   }

   /**
    * True when at least one row has this popid and type; the cursor is closed on both branches.
    */
   public synchronized boolean hasPopupWindow(PopupWindowInfo info) {
      boolean result = false;
      if(info != null) {
         String sql = "SELECT * FROM popWindowInfos WHERE (popid = " + info.getPopupId() + " AND type = " + info.getType() + ")";
         Cursor cursor = this.database.rawQuery(sql, null);
         if(cursor.getCount() > 0) {
            cursor.close();
            result = true;
         } else {
            cursor.close();
         }
      }

      return result;
   }

   /**
    * Upserts keyed on dialog_id, gg and type. The UPDATE refreshes show_count, no_longer_display
    * and insert_date. When it changes no row, a full INSERT adds the dialog with its button and
    * image fields. getInsertDate and getGg must not be null, since bindString rejects null.
    */
   public synchronized void saveMultiPurposeDialog(MultiPurposeDialogInfo info) {
      if(info != null) {
         DebugLog.logError("SQL", "info : " + info.toString());
         if(this.updateDialogStmt == null) {
            this.updateDialogStmt = this.database.compileStatement("UPDATE OR IGNORE MultiPurposeDialogs SET show_count=?, no_longer_display=?, insert_date=? WHERE dialog_id=? AND gg=? AND type=?");
         }

         this.updateDialogStmt.bindLong(1, (long)info.getShowCount());
         this.updateDialogStmt.bindLong(2, (long)info.getNoLongerDisplay());
         this.updateDialogStmt.bindString(3, info.getInsertDate());
         DebugLog.logError("SQL", "新插入时间 : " + info.getInsertDate());
         this.updateDialogStmt.bindLong(4, (long)info.getDialogId());
         this.updateDialogStmt.bindString(5, info.getGg());
         this.updateDialogStmt.bindLong(6, (long)info.getType());

         try {
            // executeUpdateDelete returns the number of changed rows, so a match gives 1 or more
            // and skips the insert. Only a missing row falls through to it.
            if(this.updateDialogStmt.executeUpdateDelete() == 0) {
               this.database.execSQL("INSERT INTO MultiPurposeDialogs (dialog_id, gg, type, show_count, no_longer_display, insert_date, left_action, left_text, right_action, right_text, image_action) VALUES (?,?,?,?,?,?,?,?,?,?,?)",
                     new Object[]{info.getDialogId(), info.getGg(), info.getType(), info.getShowCount(), info.getNoLongerDisplay(), info.getInsertDate(),
                     info.getLeftHref(), info.getLeftText(), info.getRightHref(), info.getRightText(), info.getPicHref()});
            }
         } catch (SQLiteFullException ex) {
            if(RxBus.getInstance().hasSubscribers()) {
               RxBus.getInstance().post(ex);
            }
         } catch (SQLiteException ex) {
            if(RxBus.getInstance().hasSubscribers()) {
               RxBus.getInstance().post(ex);
            }
         }
      }

   }

   /**
    * Private, so getInstance is the only way to create the object; it does not open the database,
    * which is left to open(Context).
    */
   private BookDatabase() {
      this.insertBookStmt = null;
      this.updateBookNameProgressStmt = null;
      this.updateCoverPathStmt = null;
      this.updateBookNameByPathStmt = null;
      this.updateReadProgressStmt = null;
      this.updateBookTypeStmt = null;
      this.updateChapterSegmentStmt = null;
      this.deleteBookStmt = null;
      this.updateLoadStateStmt = null;
      this.insertBookmarkStmt = null;
      this.deleteBookmarkStmt = null;
      this.insertLastReadStmt = null;
      this.deleteLastReadStmt = null;
      this.updateLastReadStmt = null;
      this.insertHotSearchStmt = null;
      this.insertSearchKeywordStmt = null;
      this.updateSearchKeywordStmt = null;
      this.deleteSearchKeywordStmt = null;
      this.deleteHotSearchStmt = null;
      this.insertNoteStmt = null;
      this.deleteNoteStmt = null;
      this.updateNoteStmt = null;
      this.insertDotKeyStmt = null;
      this.deletePopupWindowsStmt = null;
      this.updatePopupWindowStmt = null;
      this.reserveStmt = null;
      this.insertPopupWindowStmt = null;
      this.updateDialogStmt = null;
   }
}
