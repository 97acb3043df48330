/*
 * Reads and writes the app's SQLite file through one static DatabaseHelper, turning rows of
 * srch_hw, books, bookmarks and lastreads into HotSearchItem, BookRecord, TextPosition and
 * LastReadRecord objects. Each reader calls helper.openDatabase, which marks the helper busy. It
 * then walks a cursor already on its first row, closes the cursor and calls release so blocked
 * callers can go on. Deletes and drops go through helper.execSql, which opens and releases by
 * itself. getInstance has to run first, since it creates the helper and points dbPath at the
 * calling package's data folder.
 */
package com.norrobex.bookrecord.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrobex.bookrecord.BookRecord;
import com.norrobex.search.HotSearchItem;
import com.jb.bookmark.model.TextPosition;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BookDao {
	/**
	 * Static and set in the private constructor, so every call in this class shares one helper and
	 * its busy lock.
	 */
	private static DatabaseHelper helper;

	/**
	 * dbName is opened as a file path as given; dbPath is not used here.
	 */
	public boolean hasTable(String dbName, String tbName) {
		return helper.tableExists(dbName, tbName);
	}

	private BookDao() {
		helper = new DatabaseHelper();
	}

	/**
	 * Fallback path; the first getInstance call replaces it, e.g. package com.example.app gives
	 * data/data/com.example.app/norrobex.db.
	 */
	public static String dbPath = "data/data/jb.activity.mbook/norrobex.db";

	/**
	 * Only the first call's context sets dbPath; later calls return the same instance and ignore
	 * the context.
	 */
	public static BookDao getInstance(Context context) {
		if (instance == null) {
			instance = new BookDao();
			dbPath = "data/data/" + context.getPackageName() + "/norrobex.db";
		}
		return instance;
	}
	
	/**
	 * 根据类型取出搜索记录。
	 * 
	 * @param hw_code:
	 *            热词类型
	 * @return 没有记录时返回null
	 */
	public List<HotSearchItem> getSearchHistoryByCode(int hw_code) {
		// Left null when no row matches, unlike the other readers here, which return an empty
		// list.
		List<HotSearchItem> items = null;
		SQLiteDatabase db = helper.openDatabase(dbPath);
		String sql = "SELECT * from srch_hw WHERE code=" + hw_code;
		Cursor cursor = null;
		try {
		// rawQuery has already moved to the first row, so the do-while reads that row before
		// calling moveToNext.
		cursor = helper.rawQuery(db, sql);
		if (cursor != null && cursor.getCount() >= 1) {
			items = new ArrayList<HotSearchItem>();
			do {
				// Columns by position: 0 id, 1 keyword, 2 code, 3 times, 4 the int passed fifth to
				// HotSearchItem, 5 update time.
				int id = cursor.getInt(0);
				String keyWord = cursor.getString(1);
				int code = cursor.getInt(2);
				int times = cursor.getInt(3);
				String updatetime = cursor.getString(5);
				HotSearchItem hotItem = new HotSearchItem(id, keyWord, code,
						times, cursor.getInt(4), updatetime);
				items.add(hotItem);
			} while (cursor.moveToNext());
			helper.closeCursor(cursor);
			helper.release();
		} else {
			helper.closeCursor(cursor);
			helper.release();
		}
		} catch (RuntimeException e) {
			helper.closeCursor(cursor);
			helper.release();
			throw e;
		}

		return items;
	}

	/**
	 * 删除表
	 */
	public void dropTable(String tableName) {
		// execSql logs any SQL error instead of throwing; BookDao.execPending tells the caller
		// whether it failed.
		String sql = "DROP TABLE " + tableName;
		helper.execSql(dbPath, sql);
	}

	/**
	 * 根据自定义的需要去数据库中取出相应的数据，version大于35时读取ggnum字段
	 * @param version
	 * @return 书籍列表
	 */
	public List<BookRecord> getBooks(int version) {
		// Returned empty, not null, when the table has no rows.
		List<BookRecord> records = new ArrayList<BookRecord>();
		SQLiteDatabase db = helper.openDatabase(dbPath);
		String table = "books";
		String[] columns;
		// Versions up to 35 read 18 columns; from 36 the ggnum column is added as index 18, which
		// the loop reads only under the same version test.
		if(version <= 35){
			columns = new String[] { "bk_id", "bc_id", "bk_name",
					"bk_path", "bk_type", "rd_time", "cover_path", "rd_text",
					"rd_chapterId", "rd_charIndex", "rd_progress",
					"name_order", "pinyin", "coverLoadState", "rd_segmentId",
					"bk_kind", "exist_bm", "zoom" };
		}else{
			columns = new String[] { "bk_id", "bc_id", "bk_name",
					"bk_path", "bk_type", "rd_time", "cover_path", "rd_text",
					"rd_chapterId", "rd_charIndex", "rd_progress",
					"name_order", "pinyin", "coverLoadState", "rd_segmentId",
					"bk_kind", "exist_bm", "zoom" , "ggnum"};
		}
		String selection = null;
		String[] selectArgs = null;
		String groupBy = null;
		String having = null;
		// rd_time is text in yyyy-MM-dd HH:mm:ss form, so sorting it as text gives oldest first.
		String orderBy = "rd_time";
		String limit = null;
		Cursor cursor = helper.queryTable(db, table, columns, selection,
				selectArgs, groupBy, having, orderBy, limit);
		if (cursor != null && cursor.getCount() >= 1) {
			do {
				// Indexes follow the columns array above, not the table's own column order.
				int bk_id = cursor.getInt(0);
				int bc_id = cursor.getInt(1);
				String bk_name = cursor.getString(2);
				String bk_path = cursor.getString(3);
				int bk_type = cursor.getInt(4);
				String rd_time = cursor.getString(5);
				String cover_path = cursor.getString(6);
				String rd_str = cursor.getString(7);
				int rd_chapterId = cursor.getInt(8);
				int rd_charIndex = cursor.getInt(9);
				float rd_progress = cursor.getFloat(10);
				int name_order = cursor.getInt(11);
				String pinyin = cursor.getString(12);
				int coverLoadState = cursor.getInt(13);
				int bk_segmentId = cursor.getInt(14);
				int bk_kind = cursor.getInt(15);
				int exist_bm = cursor.getInt(16);
				float zoom = cursor.getFloat(17);
				String ggnum = null;
				if(version > 35){
					ggnum = cursor.getString(18);
				}

				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// Stays the current time when rd_time can't be parsed, so a bad value shows as
				// read now.
				Date tempDate = new Date();
				try {
					tempDate = dateFormat.parse(rd_time);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// 把数据保存在list
				BookRecord record = new BookRecord(bk_id, bc_id, bk_name,
						bk_path, bk_type, tempDate, cover_path, rd_str, rd_chapterId,
						rd_charIndex, rd_progress, name_order, pinyin,
						coverLoadState, bk_segmentId, bk_kind, exist_bm,
						zoom, ggnum);
				records.add(record);
			} while (cursor.moveToNext());
			helper.closeCursor(cursor);
			helper.release();
		} else {
			helper.closeCursor(cursor);
			helper.release();
		}
		return records;
	}

	/**
	 * 取出所有的书签
	 */
	public List<TextPosition> getBookmarks() {
		List<TextPosition> marks = new ArrayList<TextPosition>();

		SQLiteDatabase db = helper.openDatabase(dbPath);
		// SELECT * ties the indexes below to table order: 0 id, 1 index, 2 time, 3 text, 4
		// segment, 5 chapter, 6 progress, 7 kind.
		String sql = "SELECT * FROM bookmarks";
		Cursor cursor = helper.rawQuery(db, sql);

		if (cursor != null && cursor.getCount() >= 1) {
			cursor.getColumnCount();
			do {
				int bmid = cursor.getInt(0);
				int index = cursor.getInt(1);
				String timeStr = cursor.getString(2);
				String text = cursor.getString(3);
				int segmentIndex = cursor.getInt(4);
				int chapterIndex = cursor.getInt(5);
				float progress = cursor.getFloat(6);
				int mark_kind = cursor.getInt(7);
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date tempDate = new Date();
				try {
					tempDate = dateFormat.parse(timeStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				TextPosition mark = new TextPosition(bmid, index, text,
						tempDate, segmentIndex, chapterIndex, progress,
						mark_kind);
				marks.add(mark);
			} while (cursor.moveToNext());
			helper.closeCursor(cursor);
			helper.release();
		} else {
			helper.closeCursor(cursor);
			helper.release();
		}
		return marks;
	}

	/**
	 * 取得上次的记录
	 */
	public List<LastReadRecord> getLastReads() {
		List<LastReadRecord> records = new ArrayList<LastReadRecord>();

		SQLiteDatabase db = helper.openDatabase(dbPath);
		// Columns by position: 0 record id, 1 time text, 2 book id.
		String sql = "SELECT * FROM lastreads";
		Cursor cursor = helper.rawQuery(db, sql);

		if (cursor != null && cursor.getCount() >= 1) {

			do {
				int bmid = cursor.getInt(0);
				String timeStr = cursor.getString(1);
				int bk_id = cursor.getInt(2);

				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date tempDate = new Date();
				try {
					tempDate = dateFormat.parse(timeStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				LastReadRecord record = new LastReadRecord(bmid, tempDate,
						bk_id);
				records.add(record);
			} while (cursor.moveToNext());
			helper.closeCursor(cursor);
			helper.release();
		} else {
			helper.closeCursor(cursor);
			helper.release();
		}
		return records;
	}

	/**
	 * 删除搜索记录
	 */
	public void deleteSearchHistory(int code) {
		// Removes every history row of that code at once.
		String sql = "DELETE from srch_hw WHERE code=" + code;
		helper.execSql(dbPath, sql);
	}

	/**
	 * 取前N条搜索记录
	 */
	public List<HotSearchItem> getRecentSearches(int limit) {
		List<HotSearchItem> hisSraches = new ArrayList<HotSearchItem>();
		// No ORDER BY, so the rows are the first ones SQLite returns; limit 0 gives an empty list
		// and a negative limit returns all rows.
		String sql = "SELECT * FROM srch_hw limit " + limit;

		SQLiteDatabase db = helper.openDatabase(dbPath);
		Cursor cursor = null;
		try {
		cursor = helper.rawQuery(db, sql);
		if (cursor != null && cursor.getCount() >= 1) {

			do {
				int id = cursor.getInt(0);
				String hw_key = cursor.getString(1);
				int code = cursor.getInt(2);
				int hw_times = cursor.getInt(3);
				int category = cursor.getInt(4);
				String updatetime = cursor.getString(5);
				HotSearchItem item = new HotSearchItem(id, hw_key, code,
						hw_times, category, updatetime);
				hisSraches.add(item);
			} while (cursor.moveToNext());
			helper.closeCursor(cursor);
			helper.release();
		} else {
			helper.closeCursor(cursor);
			helper.release();
		}
		} catch (RuntimeException e) {
			helper.closeCursor(cursor);
			helper.release();
			throw e;
		}

		return hisSraches;
	}

	/**
	 * Set once by getInstance; null until then.
	 */
	public static BookDao instance;
	/**
	 * execSql sets it true before each statement and false if the statement throws, so it reports
	 * the latest write only.
	 */
	public static boolean execPending = true;

}
