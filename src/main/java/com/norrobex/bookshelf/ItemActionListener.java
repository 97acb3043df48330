package com.norrobex.bookshelf;

public interface ItemActionListener {
	/**
	 * 当delete模式的item被选中
	 * @param position
	 */
	void onItemSelected(int position);
	/**
	 * delete模式下全部书籍已选中
	 */
	void onAllSelected();
	/**
	 * delete模式下没有书籍被选中
	 */
	void onNoneSelected();

}
