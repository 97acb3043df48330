/*
 * Wraps a single cover image id string, given at construction and readable but not changeable
 * afterwards, as a control of fixed type 4479.
 */
package com.norrobex.protocol.control.otherControl;

import com.norrobex.protocol.control.IControl;

public class BookCoverImgID implements IControl {
	// 图标id
	private String mCoverImgID;

	public BookCoverImgID(String coverImgID) {
		this.mCoverImgID = coverImgID;
	}

	@Override
	public int getType() {
		return 4479;
	}

	public String getCoverImgID() {
		return mCoverImgID;
	}
}
