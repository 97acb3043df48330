/*
 * Declares a page-update callback and a title lookup by offset and number.
 */
package com.jb.bookmark;

import com.jb.bookmark.model.Node2;

/**
 * 页面更新回调与标题查询接口。
 */
public interface PageSource {
	void onPageUpdated(Node2 page, boolean isNext, boolean showTip,
			boolean isPreload);

	String getTitleAt(int offset, int no);
}
