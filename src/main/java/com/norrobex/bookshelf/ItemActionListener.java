package com.norrobex.bookshelf;

public interface ItemActionListener {
	/**
	 * 当delete模式的item被选中
	 * @param position
	 */
	void onItemSelected(int position);
	/**
	 * 书架进入delete模式
	 */
	void onAllSelected();
	/**
	 * 书架退出delete模式
	 */
	void onNoneSelected();

}
