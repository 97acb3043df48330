/*
 * Plain holder for a book update notice: book id and name as strings, the updated chapter text, an
 * update time string and a byte for the bookshelf action. It does no parsing or checking; callers
 * fill it through the full constructor or the setters.
 */
package com.norrobex.protocol.data;

/**
 * <p>
 * 书籍更新实体
 */

public class BookUpdateInfo {

    //书籍ID
    private String bookId;
    //书籍名称
    private String bookName;
    //更新章节及章节名称
    private String updateDetail;
    //更新时间
    private String updateTime;
    //书架操作
    private byte ac;

    /**
     * Leaves every string null and ac at zero until the setters are called.
     */
    public BookUpdateInfo() {
    }

    /**
     * @param bookId
     * @param bookName
     * @param updateDetail
     * @param updateTime   更新时间
     * @param ac           书架操作
     */
    public BookUpdateInfo(String bookId, String bookName,
                          String updateDetail, String updateTime, byte ac) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.updateDetail = updateDetail;
        this.updateTime = updateTime;
        this.ac = ac;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getUpdateDetail() {
        return updateDetail;
    }

    public void setUpdateDetail(String updateDetail) {
        this.updateDetail = updateDetail;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public byte getAc() {
        return ac;
    }

    public void setAc(byte ac) {
        this.ac = ac;
    }
}
