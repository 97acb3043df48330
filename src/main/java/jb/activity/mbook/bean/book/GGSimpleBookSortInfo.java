/*
 * Holds one book's summary values behind plain getters and setters; only getTagList does any work,
 * turning the comma-separated tag string into an array.
 */
package jb.activity.mbook.bean.book;

import android.text.TextUtils;

public class GGSimpleBookSortInfo {
    private String book_id;
    private String book_name;
    private String webface;
    private String detail;
    /**
     * A long that defaults to 0 when never set.
     */
    private long wordsum;
    private String ftype_name;
    private String author_name;
    private String tag;

    public String getTag() {
        return tag;
    }

    /**
     * Returns null, not an empty array, when tag is null or empty; otherwise splits on commas
     * without trimming, so "a, b" gives "a" and " b", "a,,b" keeps an empty middle element, and
     * String.split drops trailing empty pieces, so "a,b," gives just "a" and "b".
     */
    public String[] getTagList() {
        return TextUtils.isEmpty(tag)?null:tag.split(",");
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getWordsum() {
        return wordsum;
    }

    public void setWordsum(long wordsum) {
        this.wordsum = wordsum;
    }


    public String getBook_id() {
        return book_id;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public String getBook_name() {
        return book_name;
    }

    public void setBook_name(String book_name) {
        this.book_name = book_name;
    }

    public String getWebface() {
        return webface;
    }

    public void setWebface(String webface) {
        this.webface = webface;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getFtype_name() {
        return ftype_name;
    }

    public void setFtype_name(String ftype_name) {
        this.ftype_name = ftype_name;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }
}
