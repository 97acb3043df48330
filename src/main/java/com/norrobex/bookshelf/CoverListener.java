package com.norrobex.bookshelf;

public interface CoverListener {

	/**
	 * 相关的数据（book coverid）已经被更新，这会带来封面的更新
	 * 
	 * @param positin
	 *            封面位置
	 * @param coverId
	 *            封面ID
	 */
	void onItemUpdated(int positin, String coverId);
	/**
	 * 所有封面的更新都已经结束
	 */
	void onFinished();
}
