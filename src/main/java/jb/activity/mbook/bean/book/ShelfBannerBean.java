/*
 * Carries one sign-in banner's fields as plain values with getters and setters and no logic of its
 * own. Nothing here checks or converts a value, so how rtype, rcss, anime and noSign are read is
 * left to the callers.
 */
package jb.activity.mbook.bean.book;

/**
 * 描述:签到广告信息
 */
public class ShelfBannerBean {
    /**
     * Ints default to 0 and Strings to null until set, so an unfilled bean reads as id 0.
     */
    private int id;
    private String name;
    private String imgsrc;
    private int rtype;
    private int rcss;
    private int anime;
    private String href;
    /**
     * The setter accepts any int, not only 0 or 1.
     */
    private int signed;  // 0:未签到  1：已签到
    private int noSign;

    public int getRtype() {
        return rtype;
    }

    public void setRtype(int rtype) {
        this.rtype = rtype;
    }

    public int getRcss() {
        return rcss;
    }

    public void setRcss(int rcss) {
        this.rcss = rcss;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgsrc() {
        return imgsrc;
    }

    public void setImgsrc(String imgsrc) {
        this.imgsrc = imgsrc;
    }

    public int getAnime() {
        return anime;
    }

    public void setAnime(int anime) {
        this.anime = anime;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public int getSigned() {
        return signed;
    }

    public void setSigned(int signed) {
        this.signed = signed;
    }

    public int getNoSign() {
        return noSign;
    }

    public void setNoSign(int noSign) {
        this.noSign = noSign;
    }
}
