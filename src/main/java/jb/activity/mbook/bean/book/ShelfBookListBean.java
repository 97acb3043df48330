package jb.activity.mbook.bean.book;

import java.util.List;

/**
 * 描述:服务端书架列表（分页）
 * current_page :   当前页
 * total_page   :   总页数
 * book_list    :   书籍列表
 */
public class ShelfBookListBean {
    private int current_page;
    private int total_page;
    private List<BookListBean> book_list;

    public int getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    public List<BookListBean> getBook_list() {
        return book_list;
    }

    public void setBook_list(List<BookListBean> book_list) {
        this.book_list = book_list;
    }

    @Override
    public String toString() {
        return "ShelfBookListBean{current_page=" + current_page + ", total_page=" + total_page
                + ", book_list=" + book_list + '}';
    }

    /**
     * bookid       :   书籍id
     * book_name    :   书名
     * book_cover   :   封面
     * update_time  :   更新时间
     * my_lastcid   :   最后阅读的章节id
     * char_index   :   章节内字符位置
     * ast_cid      :   最后阅读的章节id（服务端记录）
     */
    public static class BookListBean {
        private int bookid;
        private String book_name;
        private String book_cover;
        private String update_time;
        private int my_lastcid;
        private int char_index;
        private int ast_cid;

        public int getBookid() {
            return bookid;
        }

        public void setBookid(int bookid) {
            this.bookid = bookid;
        }

        public String getBook_name() {
            return book_name;
        }

        public void setBook_name(String book_name) {
            this.book_name = book_name;
        }

        public String getBook_cover() {
            return book_cover;
        }

        public void setBook_cover(String book_cover) {
            this.book_cover = book_cover;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public int getMy_lastcid() {
            return my_lastcid;
        }

        public void setMy_lastcid(int my_lastcid) {
            this.my_lastcid = my_lastcid;
        }

        public int getChar_index() {
            return char_index;
        }

        public void setChar_index(int char_index) {
            this.char_index = char_index;
        }

        public int getAst_cid() {
            return ast_cid;
        }

        public void setAst_cid(int ast_cid) {
            this.ast_cid = ast_cid;
        }

        @Override
        public String toString() {
            return "BookListBean{bookid=" + bookid + ", book_name='" + book_name + "', update_time='"
                    + update_time + "', my_lastcid=" + my_lastcid + ", char_index=" + char_index + '}';
        }
    }
}
