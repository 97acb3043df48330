package com.norrobex.protocol.control.otherControl;

/**
 * 图书章节索引
 */
public class ChapterIndexInfo {
	public int start = 0;//索引开始
	public int end = 0;//索引终止
}
