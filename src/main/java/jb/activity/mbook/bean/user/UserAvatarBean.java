/*
 * Holds one avatar option: id, image URL, score, purchase flag and name. Every value is kept as a
 * String with plain getters and setters and no parsing.
 */
package jb.activity.mbook.bean.user;

/**
 * Desc: 用户头像
 */
public class UserAvatarBean {

    /**
     * faceid : 11
     * score : 30
     * ifbuy : 1
     * facename : 11
     */

    private String faceid;
    private String faceurl;
    /**
     * Kept as a String, as shown in the sample above, so callers must parse it to compare or add
     * scores.
     */
    private String score;
    /**
     * Also a String, with "1" shown in the sample, so compare it as text rather than as a number.
     */
    private String ifbuy;
    private String facename;

    public String getFaceid() {
        return faceid;
    }

    public void setFaceid(String faceid) {
        this.faceid = faceid;
    }

    public String getFaceurl() {
        return faceurl;
    }

    public void setFaceurl(String faceurl) {
        this.faceurl = faceurl;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getIfbuy() {
        return ifbuy;
    }

    public void setIfbuy(String ifbuy) {
        this.ifbuy = ifbuy;
    }

    public String getFacename() {
        return facename;
    }

    public void setFacename(String facename) {
        this.facename = facename;
    }
}
