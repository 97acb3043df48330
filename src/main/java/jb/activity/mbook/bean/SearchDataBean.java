package jb.activity.mbook.bean;

import java.util.List;

/**
 * 搜索结果：总数和当前页的书籍
 */
public class SearchDataBean {
    private int count;
    private List<SearchData> list;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<SearchData> getList() {
        return list;
    }

    public void setList(List<SearchData> list) {
        this.list = list;
    }

    public static class SearchData {
        private String bookid;
        private String bookname;
        private String detail;
        private String authorname;
        private String ftypename;
        private String ftype;
        private String wordsum;
        private String image;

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

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public String getAuthorname() {
            return authorname;
        }

        public void setAuthorname(String authorname) {
            this.authorname = authorname;
        }

        public String getFtypename() {
            return ftypename;
        }

        public void setFtypename(String ftypename) {
            this.ftypename = ftypename;
        }

        public String getFtype() {
            return ftype;
        }

        public void setFtype(String ftype) {
            this.ftype = ftype;
        }

        public String getWordsum() {
            return wordsum;
        }

        public void setWordsum(String wordsum) {
            this.wordsum = wordsum;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

    }

}
