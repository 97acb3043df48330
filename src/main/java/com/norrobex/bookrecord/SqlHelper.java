/*
 * Static helpers that move nullable values between SQLite and Java. Dates are stored as epoch
 * milliseconds from getTime(), and a SQL NULL maps to a null String or Date in both directions.
 */
package com.norrobex.bookrecord;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

public abstract class SqlHelper {

	public static void bindStringOrNull(SQLiteStatement stmt, int index, String value) {
		if(value != null) {
			stmt.bindString(index, value);
		} else {
			stmt.bindNull(index);
		}
	}
	
	public static void bindDateOrNull(SQLiteStatement stmt, int index, Date value){
		if(value != null){
			stmt.bindLong(index, value.getTime());
		}else{
			stmt.bindNull(index);
		}
	}

	/**
	 * @return can be null type
	 */
	public static Date readDate(Cursor c, int index) {
		return c.isNull(index) ? null : new Date(c.getLong(index));
	}

}
