/*
 * Holds one user's account profile: id, balances, VIP and phone-binding flags, contact, login
 * type, avatar, message and VIP-page fields, and a list of title/action links. Three constructors
 * or the setters fill it. The only logic is isVipUser, which turns the int flag into a boolean,
 * and two boolean fields each have a pair of getters that read the same value. No constructor sets
 * the links list, so it stays null until setLinks is called.
 */
package jb.activity.mbook.bean.user;

import java.util.List;

public class GGUserInfo{
    private String ggid;
    private int balance;
    private int isVipUser;
    private int chargebalance;
    private int isauto;
    private int giftbalance;
    private boolean isNewUser;
    private int isBindMobile; //是否绑定手机号 0:未绑定 1：绑定过手机号
    private String phone;
    private String vipTipMsg;
    private String nickname;
    private int sex;
    private int loginclass; //登陆类型 1=GG通行证 2＝微信
    private String imgsrc;
    private boolean hasNewMsgNotify;    //是否有新消息
    private int rechargetip;    //推荐
    private String vipPageUrl;
    private int vipRedPoint;
    private String ggid_code;
    /**
     * Only setLinks assigns this, so after any constructor it is null, and callers that iterate it
     * must check first.
     */
    private List<LinksBean> links;
    private String faceid;
    /**
     * Set only by the 21-argument constructor or setStatus; in every other case it keeps the int
     * default 0.
     */
    private int status;

    /**
     * Parameter order differs from field order. isVipUser is declared third but passed eighteenth,
     * chargebalance comes before giftbalance, and isNewUser follows sex. Many neighbouring
     * parameters are plain ints, for example rechargetip, vipRedPoint, isVipUser and isauto, so a
     * swapped argument still compiles. Check calls against this signature, not the field list.
     * status keeps 0 and links stays null.
     */
    public GGUserInfo(String ggid, int balance, int chargebalance, int giftbalance, int isBindMobile, String phone, String nickname, int sex, boolean isNewUser, int loginclass, String faceid, String imgsrc, int rechargetip, boolean hasNewMsgNotify, String vipPageUrl, int vipRedPoint, String vipTipMsg, int isVipUser, int isauto, String ggid_code) {
        this.ggid = ggid;
        this.balance = balance;
        this.chargebalance = chargebalance;
        this.giftbalance = giftbalance;
        this.isBindMobile = isBindMobile;
        this.phone = phone;
        this.nickname = nickname;
        this.sex = sex;
        this.isNewUser = isNewUser;
        this.loginclass = loginclass;
        this.faceid = faceid;
        this.imgsrc = imgsrc;
        this.rechargetip = rechargetip;
        this.hasNewMsgNotify = hasNewMsgNotify;
        this.vipPageUrl = vipPageUrl;
        this.vipRedPoint = vipRedPoint;
        this.vipTipMsg = vipTipMsg;
        this.isVipUser = isVipUser;
        this.isauto = isauto;
        this.ggid_code = ggid_code;
    }

    /**
     * Leaves every field at its Java default (null, 0 or false) until the setters fill it.
     */
    public GGUserInfo() {

    }

    /**
     * Makes the same assignments as the 20-argument constructor, with status added as the final
     * parameter.
     */
    public GGUserInfo(String ggid, int balance, int chargebalance, int giftbalance, int isBindMobile, String phone, String nickname, int sex, boolean isNewUser, int loginclass, String faceid, String imgsrc, int rechargetip, boolean hasNewMsgNotify, String vipPageUrl, int vipRedPoint, String vipTipMsg, int isVipUser, int isauto, String ggid_code, int status) {
        this.ggid = ggid;
        this.balance = balance;
        this.chargebalance = chargebalance;
        this.giftbalance = giftbalance;
        this.isBindMobile = isBindMobile;
        this.phone = phone;
        this.nickname = nickname;
        this.sex = sex;
        this.isNewUser = isNewUser;
        this.loginclass = loginclass;
        this.faceid = faceid;
        this.imgsrc = imgsrc;
        this.rechargetip = rechargetip;
        this.hasNewMsgNotify = hasNewMsgNotify;
        this.vipPageUrl = vipPageUrl;
        this.vipRedPoint = vipRedPoint;
        this.vipTipMsg = vipTipMsg;
        this.isVipUser = isVipUser;
        this.isauto = isauto;
        this.ggid_code = ggid_code;
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Only exactly 1 gives true, so 0, 2 or -1 all read as non-VIP; getIsVipUser returns the raw
     * int instead.
     */
    public boolean isVipUser() {
        return isVipUser == 1;
    }

    public String getImgsrc() {
        return imgsrc;
    }

    public void setImgsrc(String imgsrc) {
        this.imgsrc = imgsrc;
    }

    public String getGgid() {
        return ggid;
    }

    public void setGgid(String ggid) {
        this.ggid = ggid;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getChargebalance() {
        return chargebalance;
    }

    public void setChargebalance(int chargebalance) {
        this.chargebalance = chargebalance;
    }

    public int getGiftbalance() {
        return giftbalance;
    }

    public void setGiftbalance(int giftbalance) {
        this.giftbalance = giftbalance;
    }

    public int getIsBindMobile() {
        return isBindMobile;
    }

    public void setIsBindMobile(int isBindMobile) {
        this.isBindMobile = isBindMobile;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * Reads the same field as getIsNewUser; both accessor names exist side by side and always
     * agree.
     */
    public boolean isIsNewUser() {
        return isNewUser;
    }

    public void setIsNewUser(boolean isNewUser) {
        this.isNewUser = isNewUser;
    }

    public int getLoginclass() {
        return loginclass;
    }

    public void setLoginclass(int loginclass) {
        this.loginclass = loginclass;
    }

    public String getFaceid() {
        return faceid;
    }

    public void setFaceid(String faceid) {
        this.faceid = faceid;
    }

    public int getRechargetip() {
        return rechargetip;
    }

    public void setRechargetip(int rechargetip) {
        this.rechargetip = rechargetip;
    }

    public boolean isHasNewMsgNotify() {
        return hasNewMsgNotify;
    }

    public void setHasNewMsgNotify(boolean hasNewMsgNotify) {
        this.hasNewMsgNotify = hasNewMsgNotify;
    }

    public String getVipPageUrl() {
        return vipPageUrl;
    }

    public void setVipPageUrl(String vipPageUrl) {
        this.vipPageUrl = vipPageUrl;
    }

    public int getVipRedPoint() {
        return vipRedPoint;
    }

    public void setVipRedPoint(int vipRedPoint) {
        this.vipRedPoint = vipRedPoint;
    }

    public String getVipTipMsg() {
        return vipTipMsg;
    }

    public void setVipTipMsg(String vipTipMsg) {
        this.vipTipMsg = vipTipMsg;
    }

    public int getIsVipUser() {
        return isVipUser;
    }

    public void setIsVipUser(int isVipUser) {
        this.isVipUser = isVipUser;
    }

    public int getIsauto() {
        return isauto;
    }

    public void setIsauto(int isauto) {
        this.isauto = isauto;
    }

    public String getGgid_code() {
        return ggid_code;
    }

    public void setGgid_code(String ggid_code) {
        this.ggid_code = ggid_code;
    }

    public List<LinksBean> getLinks() {
        return links;
    }

    public void setLinks(List<LinksBean> links) {
        this.links = links;
    }

    public boolean getIsNewUser() {
        return isNewUser;
    }

    /**
     * Reads the same field as isHasNewMsgNotify, so the two always return the same value.
     */
    public boolean getHasNewMsgNotify() {
        return hasNewMsgNotify;
    }

    /**
     * Holds one link entry as a title string and an action string; both are null until their
     * setters run.
     */
    public static class LinksBean {

        private String title;
        private String action;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }
    }
}
