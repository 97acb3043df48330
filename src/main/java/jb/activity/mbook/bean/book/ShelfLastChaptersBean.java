/*
 * Pairs a book id with its last-read chapter id as two plain ints, both 0 until set, with no check
 * that they belong together.
 */
package jb.activity.mbook.bean.book;

/**
 * 描述:用于同步书架列表阅读记录到服务器的最后阅读信息
 * bookid     :     书籍id
 * menuid     :     最后一次阅读的章节id
 */
public class ShelfLastChaptersBean {
    private int bookid;
    private int menuid;

    public int getBookid() {
        return bookid;
    }

    public void setBookid(int bookid) {
        this.bookid = bookid;
    }

    public int getMenuid() {
        return menuid;
    }

    public void setMenuid(int menuid) {
        this.menuid = menuid;
    }
}
