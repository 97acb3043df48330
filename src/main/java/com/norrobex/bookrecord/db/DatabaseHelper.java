/*
 * Guards one SQLiteDatabase handle with a busy flag held from openDatabase until release. Readers
 * open, query through queryTable or rawQuery, close the cursor and then release. Both query
 * methods return cursors already on the first row. execSql and tableExists run that whole cycle
 * themselves.
 */
package com.norrobex.bookrecord.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseHelper {
	private SQLiteDatabase db;
	/**
	 * busy marks the handle as taken; waiting tells release that some thread is blocked and needs
	 * notifyAll.
	 */
	private boolean busy, waiting;

	public DatabaseHelper() {
		db = null;
		busy = false;
		waiting = false;
	}

	public SQLiteDatabase openDatabase(String dbAdr) {
		synchronized(this){
			// Loops because notifyAll wakes every waiter and only one may take the handle; an
			// interrupt is logged and waiting goes on.
			while(busy){
				try {
					waiting = true;
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			busy = true;
			// An open handle is reused; if opening fails the old or null handle is returned while
			// busy stays set, so release is still required.
			if ((db == null) || (!db.isOpen())) {
				try {
					db = SQLiteDatabase.openOrCreateDatabase(dbAdr, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return db;
	}
	
	public void release(){
		synchronized(this){
			busy = false;
			if(waiting){
				waiting = false;
				notifyAll();
			}
		}
	}

	public void execSql(String dbAdr, String sql) {
		SQLiteDatabase db = openDatabase(dbAdr);
		BookDao.execPending = true;
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			BookDao.execPending = false;
			e.printStackTrace();
		}
		release();
	}

	public Cursor queryTable(SQLiteDatabase db, String tableName,
			String[] columns, String whereClause, String[] whereArgs,
			String groupBy, String having, String orderBy, String limit) {
		Cursor cursor = null;
		if (db != null) {
			try {
				cursor = db.query(tableName, columns, whereClause, whereArgs,
						groupBy, having, orderBy, limit);
				if (cursor != null)
					cursor.moveToFirst();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cursor;
	}

	public Cursor rawQuery(SQLiteDatabase db, String sql) {
		Cursor cursor = null;
		if (db != null) {
			cursor = db.rawQuery(sql, null);
			if (cursor != null)
				cursor.moveToFirst();
		}
		return cursor;
	}

	public void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed())
			cursor.close();
	}

	public boolean tableExists(String dbAdr, String tableName) {
		SQLiteDatabase db = openDatabase(dbAdr);
		// The name is bound as an argument, not spliced into the clause.
		Cursor cursor = queryTable(db, "sqlite_master", null,
				"(name = ? and type = 'table')", new String[] { tableName },
				null, null, null, null);
		boolean exists = false;
		if (cursor == null)
			release();
		else {
			int count = cursor.getCount();
			closeCursor(cursor);
			release();
			exists = (count > 0);
		}
		return exists;
	}
}
