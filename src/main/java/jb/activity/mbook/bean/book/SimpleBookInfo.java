package jb.activity.mbook.bean.book;

/**
 * 签到推荐书籍的简要信息
 * bookid   :   书籍id
 * bookname :   书名
 * author   :   作者
 * detail   :   简介
 * imgsrc   :   封面
 */
public class SimpleBookInfo {
    private String bookid;
    private String bookname;
    private String author;
    private String detail;
    private String imgsrc;

    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public String getBookname() {
        return bookname;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getImgsrc() {
        return imgsrc;
    }

    public void setImgsrc(String imgsrc) {
        this.imgsrc = imgsrc;
    }
}
