/*
 * Lazily created singleton that asks the BookDatabase singleton whether an id already has a
 * dot-key record, saves one on request, and turns the database's numeric results into booleans.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;

import com.norrobex.bookrecord.BookDatabase;

public class BookStatusChecker {

	private static BookStatusChecker instance;
	
	private BookStatusChecker() {
	}
	/**
	 * 获取单例
	 */
	public static BookStatusChecker getInstance() {
		if (instance == null) {
			instance = new BookStatusChecker();
		}
		return instance;
	}
	/**
	 * 判断是否打点标记
	 */
	public boolean hasNoRecord(Context context, String id) {
		// Only a positive result counts as recorded, so zero or a negative value reports no
		// record.
		if (BookDatabase.getInstance().findDotKeyId(id) > 0) {
			return false;
		}
		return true;
	}

	public boolean addRecord(Context context, String id, boolean updata) {
		if (BookDatabase.getInstance().saveDotKey(id) > 0) {
			return true;
		}
		return false;
	}

}
