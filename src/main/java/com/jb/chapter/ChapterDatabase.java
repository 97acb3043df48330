/*
 * Stores chapter pre-download progress in a local SQLite database. It keeps a chapter table keyed
 * by book and chapter id with a state flag, and a book table with a name, a saved-chapter count
 * and a book state. Every read and write below takes the shared lock, so calls from different
 * threads run one at a time on the single cached writable connection. Chapter state 0 means
 * pending and the finders return the lowest pending chapter, either overall or after a given
 * chapter of one book. Bulk saves run in one transaction and use REPLACE, so saving an existing
 * key overwrites that row.
 */
package com.jb.chapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

public class ChapterDatabase extends SQLiteOpenHelper
{
	/**
	 * Zero-length array used only as a monitor; all data methods synchronize on it.
	 */
	private byte[] lock = new byte[0];
	/**
	 * Cached connection, filled by the constructor through getDatabase; clearAll, both bulk savers
	 * and findFirstPendingChapter read this field directly and rely on that.
	 */
	private SQLiteDatabase database = null;

	public ChapterDatabase(Context context)
	{
		// Version 1 file; onCreate runs only when the file is new, and onUpgrade does nothing, so
		// raising the version would leave the tables as they are.
		super(context, "chapter.db", null, 1);
		// Opening eagerly runs onCreate on first use and sets the database field before any method
		// reads it.
		getDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The composite key makes REPLACE overwrite a chapter row instead of adding a duplicate;
		// state defaults to 0, the pending value the finders search for.
		db.execSQL("CREATE TABLE IF NOT EXISTS chapter(bookid INTEGER, chapterid INTEGER, state INTEGER  DEFAULT 0,  primary key (bookid,chapterid) );");
		// New book rows start with an empty name, count 0 and state 0.
		db.execSQL("CREATE TABLE IF NOT EXISTS book(bookid INTEGER  PRIMARY KEY, bookname TEXT  DEFAULT '', downloadcount INTEGER DEFAULT 0, state INTEGER  DEFAULT 0)");

	}

	private SQLiteDatabase getDatabase()
	{
		if (database == null) {
			database = getWritableDatabase();
		}
		return database;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion)
	{

	}

	public void clearAll()
	{
		synchronized (lock) {
			// An empty where clause removes every row of both tables while keeping the schema.
			database.delete("book", "", null);
			database.delete("chapter", "", null);
		}
	}

	public void saveBookName(int bookid, String bookName)
	{

		synchronized (lock) {
			// REPLACE removes any row with this bookid before inserting, so that book's
			// downloadcount and state fall back to 0.
			SQLiteStatement insertStatement = getDatabase().compileStatement(
					"replace into book ( bookid,bookname) VALUES ( ?,? ) ");
			try {
				insertStatement.bindLong(1, bookid);
				insertStatement.bindString(2, bookName);
				insertStatement.executeInsert();
			} catch (Exception e) {
				// Failures are only printed; the caller gets no result either way.
				e.printStackTrace();
			} finally {
				insertStatement.close();
			}

		}
	}

	public void setBookState(int bookid, int state)
	{
		synchronized (lock) {
			ContentValues cv = new ContentValues();
			cv.put("state", state);
			// 状态为0时下载数清0
			if (state == 0) {
				cv.put("downloadcount", 0);
			}
			String[] args = {
					String.valueOf(bookid)
			};
			// Only an existing row is changed; for an unknown bookid nothing happens.
			getDatabase().update("book", cv, "bookid=?", args);
		}
	}

	public int getBookState(int bookid)
	{
		synchronized (lock) {
			Cursor c = getDatabase().query(true, "book", new String[]{
					"state"
			}, "bookid=?", new String[]{
					String.valueOf(bookid)
			}, null, null, null, null);
			// Stays -1 when the book has no row; the manager checks for -1 and for 1.
			int state = -1;
			if (c.moveToNext()) {
				state = c.getInt(c.getColumnIndex("state"));
			}
			c.close();
			return state;
		}
	}

	public String getBookName(int bookid)
	{
		synchronized (lock) {
			Cursor c = getDatabase().query(true, "book", new String[]{
					"bookname"
			}, "bookid=?", new String[]{
					String.valueOf(bookid)
			}, null, null, null, null);
			// An unknown book yields an empty name.
			String bookname = "";
			if (c.moveToNext()) {
				bookname = c.getString(c.getColumnIndex("bookname"));
			}
			c.close();
			return bookname;
		}
	}

	public void setDownloadCount(int bookid, int downloadcount)
	{

		synchronized (lock) {
			ContentValues cv = new ContentValues();
			cv.put("downloadcount", downloadcount);

			String[] args = {
					String.valueOf(bookid)
			};
			// Writes an absolute value; the caller keeps the running count itself.
			getDatabase().update("book", cv, "bookid=?", args);
		}
	}

	public int getDownloadCount(int bookid)
	{
		synchronized (lock) {
			Cursor c = getDatabase().query(true, "book", new String[]{
					"downloadcount"
			}, "bookid=?", new String[]{
					String.valueOf(bookid)
			}, null, null, null, null);
			// Stays -1 when the book has no row.
			int downloadcount = -1;
			if (c.moveToNext()) {
				downloadcount = c.getInt(c.getColumnIndex("downloadcount"));
			}
			c.close();
			return downloadcount;
		}
	}

	public void saveChapters(List<ChapterInfo> chapters)
	{
		synchronized (lock) {
			// Because REPLACE rewrites the whole row, state falls back to its default 0, so
			// re-saving a finished chapter makes it pending again.
			SQLiteStatement insertStatement = getDatabase().compileStatement(
					"replace into chapter ( bookid , chapterid) VALUES ( ?,?) ");
			try {
				// One transaction for the list: if any insert throws, setTransactionSuccessful is
				// skipped and endTransaction rolls back every row of this call.
				database.beginTransaction();
				for (int i = 0; i < chapters.size(); i++) {
					// Cleared before each row so no value carries over from the previous one.
					insertStatement.clearBindings();
					insertStatement.bindLong(1, chapters.get(i).getBookid());
					insertStatement.bindLong(2, chapters.get(i).getChapterid());
					insertStatement.executeInsert();
				}
				database.setTransactionSuccessful();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				database.endTransaction();
				insertStatement.close();
			}

		}

	}

	public void saveChaptersPending(List<ChapterInfo> chapters)
	{
		synchronized (lock) {
			SQLiteStatement insertStatement = getDatabase().compileStatement(
					"replace into chapter ( bookid , chapterid , state) VALUES ( ?,?,?) ");
			try {
				database.beginTransaction();
				for (int i = 0; i < chapters.size(); i++) {
					insertStatement.clearBindings();
					insertStatement.bindLong(1, chapters.get(i).getBookid());
					insertStatement.bindLong(2, chapters.get(i).getChapterid());
					// Explicit 0 marks each chapter pending.
					insertStatement.bindLong(3, 0L);
					insertStatement.executeInsert();
				}

				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				database.endTransaction();
				insertStatement.close();
			}

		}

	}

	public void setChapterState(int bookid, int chapterid, int state)
	{
		synchronized (lock) {
			ContentValues cv = new ContentValues();
			cv.put("state", state);
			String[] args = {
					String.valueOf(bookid), String.valueOf(chapterid)
			};
			// The composite key matches at most one row; with no match nothing changes.
			getDatabase().update("chapter", cv, "bookid=? and chapterid=?", args);
		}
	}

	public ChapterInfo findNextChapter(int bookid, int chapterid)
	{
		synchronized (lock) {
			ChapterInfo chapter = null;
			// Smallest still-pending chapterid above the given one in the same book; with pending
			// chapters 3, 5 and 9 and chapterid 4 it returns 5.
			Cursor c = getDatabase().query("chapter", new String[]{
							"bookid",
							"chapterid"
					}, "bookid=? and chapterid>? and state=?",
					new String[]{
							String.valueOf(bookid), String.valueOf(chapterid), String.valueOf(0)
					}, null, null, "chapterid asc", "1"
			);
			if (c.moveToNext()) {
				chapter = new ChapterInfo();
				chapter.setBookid(c.getInt(c.getColumnIndex("bookid")));
				chapter.setChapterid(c.getInt(c.getColumnIndex("chapterid")));
				// The where clause already limits results to state 0.
				chapter.setState(0);
			}
			c.close();
			return chapter;
		}
	}

	public ChapterInfo findFirstPendingChapter()
	{
		synchronized (lock) {
			ChapterInfo chapter = null;

			// Ordering is by chapterid across all books: with book 7 pending at chapter 20 and
			// book 2 at chapter 40, book 7 comes first.
			Cursor c = database.query("chapter", new String[]{
							"bookid",
							"chapterid"
					}, "state=? ",
					new String[]{
							String.valueOf(0)
					}, null, null, "chapterid asc", "1"
			);
			if (c.moveToNext()) {
				chapter = new ChapterInfo();
				chapter.setBookid(c.getInt(c.getColumnIndex("bookid")));
				chapter.setChapterid(c.getInt(c.getColumnIndex("chapterid")));
				chapter.setState(0);
			}
			c.close();
			return chapter;
		}
	}

}
