/*
 * Holds one lastreads row: its id, read time and book id; toString formats the time in GMT.
 */
package com.norrobex.bookrecord.db;

import java.util.Date;

public class LastReadRecord {
	public int id;
	public Date time;
	public int bookId;

	public LastReadRecord(int id, Date time, int bookId) {
		super();
		this.id = id;
		this.time = time;
		this.bookId = bookId;
	}

	@Override
	public String toString() {
		return "lr_id" + id + " bk_id=" + bookId + " lr_time="
				+ time.toGMTString();
	}
}
