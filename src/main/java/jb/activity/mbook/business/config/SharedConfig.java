/*
 * Lazily creates one shared holder that keeps the instance returned by BookDatabase.getInstance().
 */
package jb.activity.mbook.business.config;

import com.norrobex.bookrecord.BookDatabase;

public class SharedConfig {
	private static SharedConfig instance;
	private BookDatabase repository;

	private SharedConfig() {
		repository = BookDatabase.getInstance();
	}

	public static SharedConfig getInstance() {
		// The check and the assignment are not synchronized.
		if (instance == null) {
			instance = new SharedConfig();
		}
		return instance;
	}
	
}
