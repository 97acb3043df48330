package com.norrobex.protocol.control.otherControl;

import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.data.BookUpdateInfo;

import java.util.List;

/**
 * The update list of a book (22): book number, time stamp and the updates.
 */
public class BookUpdateListInfo implements IControl {
	private String bookNo;
	private String timeStamp;
	private List<BookUpdateInfo> updateList;

	public BookUpdateListInfo(String bookNo, String timeStamp, List<BookUpdateInfo> updateList) {
		this.bookNo = bookNo;
		this.timeStamp = timeStamp;
		this.updateList = updateList;
	}

	@Override
	public int getType() {
		return IControl.BOOK_UPDATE;
	}

	public String getBookNo() {
		return bookNo;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public List<BookUpdateInfo> getUpdateList() {
		return updateList;
	}
}
