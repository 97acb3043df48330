/*
 * Holds one month of sign-in state as strings and lists of day numbers. It also carries banner,
 * reward, rule, tip and recommended-book fields. getMonth parses datestr to get a 1-based month.
 * getSigTypeMap rebuilds a map from day number to sign type out of currentday, signed and
 * resignable, so these three must be numeric strings before it is called.
 */
package jb.activity.mbook.bean.user;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jb.activity.mbook.bean.book.SimpleBookInfo;

/**
 * Function: 签到数据相关 属性
 */

public class SignBean {
    /**
     * Not final, and it is read on every getMonth call, so reassigning it changes how datestr is
     * parsed.
     */
    public static String FORMAT = "yyyy-MM-dd";

    // 默认
    public static int SIGNTYPE_DEFAULT = 0;
    // 已签到
    public static int SIGNTYPE_SIGNED = 1;
    // 可补签
    public static int SIGNTYPE_RESIGNABLE = 2;
    // 当天签到
    public static int SIGNTYPE_SIGNING = 3;

    private String bannerlocal;
    private String bannerurl; //images\/activity\/20171231.png?v=
    /**
     * tips : 恭喜获得：<b>下次连续签到可获得200找本币</b>
     */

    private String tips = "";

    private String continueday; //22
    private String total; //263
    private String datestr;
    private String currentday; //7
    private List<String> signed; //["2","3","5","6","7"]
    private List<String> resignable; //["1"]
    private String reward; //140
    private String rule; //签到送积分，找本币有特权
    private String resigntip; //用5次补签卡可补签1天 \n下次购买卡价格\n50
    private int torecharge; //0
    private int bindphone; //0
    private SimpleBookInfo recBook;
    /**
     * Rebuilt from scratch by each getSigTypeMap call, so anything stored in it earlier is thrown
     * away.
     */
    private Map<Integer, Integer> sigTypeMap; //key 日期数字, value 日期标示


    /**
     * Returns 0 for null, empty or unparseable datestr, so 0 means "unknown" rather than a month.
     */
    public int getMonth() {
        if (datestr == null || datestr.equals(""))
            return 0;
        else {
            try {

                // A new formatter is made on each call, so concurrent calls never share parser
                // state.
                SimpleDateFormat format = new SimpleDateFormat(FORMAT);
                Date time = format.parse(datestr);
                // Date.getMonth counts from 0, hence the +1: a datestr whose month part is 03
                // gives 2 here and returns 3.
                return time.getMonth() + 1;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return 0;

    }

    /**
     * Later puts overwrite earlier ones, so precedence is resignable over signed over today's
     * signing. Example: currentday "7", signed ["2","3","5","6","7"], resignable ["1"] gives {1:2,
     * 2:1, 3:1, 5:1, 6:1, 7:1}, so day 7 shows as signed, not signing. Days in no list are absent
     * rather than mapped to SIGNTYPE_DEFAULT.
     */
    public Map<Integer, Integer> getSigTypeMap() {
        sigTypeMap = new HashMap<>();
        // Integer.valueOf throws NumberFormatException when currentday is null or not numeric, so
        // the map needs currentday set first.
        sigTypeMap.put(Integer.valueOf(currentday), SIGNTYPE_SIGNING);
        if (signed != null && signed.size() > 0) {
            for (String sign : signed) {
                sigTypeMap.put(Integer.parseInt(sign), SIGNTYPE_SIGNED);
            }
        }
        // Any non-numeric entry in either list likewise throws NumberFormatException from
        // Integer.parseInt, ending the build.
        if (resignable != null && resignable.size() > 0) {
            for (String resign : resignable) {
                sigTypeMap.put(Integer.parseInt(resign), SIGNTYPE_RESIGNABLE);
            }
        }
        return sigTypeMap;
    }

    public String getBannerurl() {
        return bannerurl;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setBannerurl(String bannerurl) {
        this.bannerurl = bannerurl;
    }

    public String getBannerlocal() {
        return bannerlocal;
    }

    public void setBannerlocal(String bannerlocal) {
        this.bannerlocal = bannerlocal;
    }

    public String getContinueday() {
        return continueday;
    }

    public void setContinueday(String continueday) {
        this.continueday = continueday;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getDatestr() {
        return datestr;
    }

    public void setDatestr(String datestr) {
        this.datestr = datestr;
    }

    public String getCurrentday() {
        return currentday;
    }

    public void setCurrentday(String currentday) {
        this.currentday = currentday;
    }

    public List<String> getSigned() {
        return signed;
    }

    public void setSigned(List<String> signed) {
        this.signed = signed;
    }

    public List<String> getResignable() {
        return resignable;
    }

    public void setResignable(List<String> resignable) {
        this.resignable = resignable;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getResigntip() {
        return resigntip;
    }

    public void setResigntip(String resigntip) {
        this.resigntip = resigntip;
    }

    public int getTorecharge() {
        return torecharge;
    }

    public void setTorecharge(int torecharge) {
        this.torecharge = torecharge;
    }

    public int getBindphone() {
        return bindphone;
    }

    public void setBindphone(int bindphone) {
        this.bindphone = bindphone;
    }

    public SimpleBookInfo getRecBook() {
        return recBook;
    }

    public void setRecBook(SimpleBookInfo recBook) {
        this.recBook = recBook;
    }
}
