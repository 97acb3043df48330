package com.norrobex.protocol.data;

/**
 * <p>
 * 所有笔记的书及笔记数量实体
 */

public class BookNote {
	//书籍ID
	public int bookId;
	//书籍名称
	public String bookName;
	//作者
	public String bookAuthor;
	//封面图
	public String bookCover;
	//笔记数目
	public int noteTotal;
	//最新一条笔记的内容
	public String lastDetail;

}
