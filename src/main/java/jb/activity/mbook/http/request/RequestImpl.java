/*
 * Builds the query-parameter maps for the app's server calls. Every builder starts from
 * buildBase(), which copies app, device and session values from AppInfo's static fields into a new
 * HashMap. It then adds the routing keys c, m and a, which pick the server controller, module and
 * action; m is "home" in every builder that sets them. buildSortList and buildSubjectList merge
 * caller entries before the routing keys are written, so the routing keys always win. AppInfo is
 * read when the map is built, so a map built before AppInfo changes keeps the older values.
 */
package jb.activity.mbook.http.request;

import java.util.HashMap;
import java.util.Map;

import jb.activity.mbook.device.AppInfo;

/**
 * Holds only static factories and no state; each call returns a new mutable map that the caller
 * owns and may extend.
 */
public class RequestImpl {

    //region 用户模块
    /**
     * app用户登录 从buildBase 方法中获得基础参数 再加上c=Userinf&m=home&a=login
     */
    public static Map<String, Object> buildLogin() {
        // Result: the twelve base entries plus c=Userinf, m=home, a=login, fifteen in all; the
        // other single-action builders have this shape and differ only in c and a.
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Userinf");//Controller
        baseParams.put("m", "home");
        baseParams.put("a", "login");
        return baseParams;
    }

    /**
     * qq登录
     */
    public static Map<String, Object> buildQQLogin() {
        // Differs from buildWXLogin only in the action value; UserRequest.thirdLogin has no
        // provider field, so this map alone selects QQ.
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Userinf");//Controller
        baseParams.put("m","home");
        baseParams.put("a","qqlogin");
        return baseParams;
    }

    /**
     * 微信登录
     */
    public static Map<String, Object> buildWXLogin() {
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Userinf");//Controller
        baseParams.put("m","home");
        baseParams.put("a","weixinlogin");
        return baseParams;
    }

    /**
     * 获取短信
     */
    public static Map<String, Object> buildSmsCode() {
        // Only the action sendCodeSMS is set here; the mobile number and code type travel as form
        // fields of UserRequest.getSmsCode.
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Userinf");//Controller
        baseParams.put("m", "home");
        baseParams.put("a", "sendCodeSMS");
        return baseParams;
    }

    /**
     * 重置密码
     */
    public static Map<String, Object> buildResetPwd() {
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Userinf");//Controller
        baseParams.put("m", "home");
        baseParams.put("a", "resetPwd");
        return baseParams;

    }

    /**
     * 注册
     */
    public static Map<String, Object> buildRegister() {
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Userinf");//Controller
        baseParams.put("m", "home");
        baseParams.put("a", "register");
        return baseParams;
    }

    /**
     * 修改密码
     */
    public static Map<String, Object> buildChangePwd() {
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Userinf");//Controller
        baseParams.put("m", "home");
        baseParams.put("a", "updatePwd");
        return baseParams;
    }

    /**
     * 绑定手机号
     */
    public static Map<String, Object> buildBindPhone() {
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Userinf");//Controller
        baseParams.put("m", "home");
        baseParams.put("a", "bindSCMobile");
        return baseParams;
    }

    /**
     * 获取金额
     */
    public static Map<String, Object> buildUserGuli() {
        // The action is userBalance; UserRequest.getUserGuli is marked NOT_DATA and reads the
        // reply as a raw String.
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Userinf");//Controller
        baseParams.put("m", "home");
        baseParams.put("a", "userBalance");
        return baseParams;
    }

    /**
     * 获取用户信息
     */
    public static Map<String, Object> buildUserInfo() {
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Userinf");
        baseParams.put("m", "home");
        baseParams.put("a", "getUserInfo");
        return baseParams;
    }

    /**
     * 反馈
     */
    public static Map<String, Object> buildFeedback() {
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Userinf");
        baseParams.put("m", "home");
        baseParams.put("a", "feedback");
        return baseParams;
    }

    /**
     * 改名
     */
    public static Map<String, Object> changeNickname() {
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Userinf");
        baseParams.put("m", "home");
        baseParams.put("a", "changeName");
        return baseParams;
    }

    /**
     * 签到历史记录
     */
    public static Map<String, Object> sign() {
        // Sets only the action monthSignInfo; the date is added separately as the date query of
        // UserRequest.sign.
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Userinf");
        baseParams.put("m", "home");
        baseParams.put("a", "monthSignInfo");
        return baseParams;
    }

    /**
     * 下发经验
     */
    public static Map<String, Object> getExperice() {
        // The Experience controller serves both experiencedown here and experienceup in
        // buildRecordDuration; duration and book id for the upload come from
        // UserRequest.recordDuration, not this map.
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Experience");
        baseParams.put("m", "home");
        baseParams.put("a", "experiencedown");
        return baseParams;
    }
    /**
     * 上传阅读时间
     */
    public static Map<String, Object> buildRecordDuration() {
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Experience");
        baseParams.put("m", "home");
        baseParams.put("a", "experienceup");
        return baseParams;
    }
    //endregion

    //region 书架模块
    /**
     * 下载书架信息
     */
    public static Map<String, Object> getShelfInfo() {
        // The Bookshelf controller is shared by this and the three builders below: bookshelfdown,
        // bookshelfup, getlastchapter and bookshelfbanner.
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Bookshelf");
        baseParams.put("m", "home");
        baseParams.put("a", "bookshelfdown");
        return baseParams;
    }
    /**
     * 上传书架信息
     */
    public static Map<String, Object> uploadShelfInfo() {
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Bookshelf");
        baseParams.put("m", "home");
        baseParams.put("a", "bookshelfup");
        return baseParams;
    }
    /**
     * 获取书架书籍的最新章节
     */
    public static Map<String, Object> getLatestChapter() {
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Bookshelf");
        baseParams.put("m", "home");
        baseParams.put("a", "getlastchapter");
        return baseParams;
    }
    /**
     * Adds no paging or other keys, matching UserRequest.getShelfBanner, which takes only this
     * map.
     */
    public static Map<String, Object> getShelfBanner() {
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Bookshelf");
        baseParams.put("m", "home");
        baseParams.put("a", "bookshelfbanner");
        return baseParams;
    }

    //endregion

    /**
     * 自动登录
     */
    public static Map<String, Object> getAutoLogin() {
        // The token entry copied by buildBase holds whatever AppInfo.sign is when this map is
        // built.
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Userinf");
        baseParams.put("m", "home");
        baseParams.put("a", "autologin");
        return baseParams;
    }

    /**
     * 搜索
     */
    public static Map<String, Object> getSearch() {
        // keyword and page are not put here; UserRequest.search adds them as keyword and pn.
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Search");
        baseParams.put("m", "home");
        baseParams.put("a", "sealist");
        return baseParams;
    }

    //region 我的模块
    /**
     * 消费记录
     */
    public static Map<String, Object> buildConsume() {
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Userinf");
        baseParams.put("m", "home");
        baseParams.put("a", "userOrderList");
        return baseParams;
    }

    /**
     * The page number and size are added as pn and ps by UserRequest.getChargeRecord; buildGift
     * below is paged the same way.
     */
    public static Map<String, Object> buildCharge() {
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Userinf");
        baseParams.put("m", "home");
        baseParams.put("a", "myRecharge");
        return baseParams;
    }

    public static Map<String, Object> buildGift() {
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Userinf");
        baseParams.put("m", "home");
        baseParams.put("a", "myGift");
        return baseParams;
    }

    /**
     * 获取书籍详情
     */
    public static Map<String, Object> buildBookInfo() {
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "BookInf");
        baseParams.put("m", "home");
        baseParams.put("a", "bookDetail");
        return baseParams;
    }

    /**
     * 获取相关书籍
     */
    public static Map<String, Object> buildRelativeBook() {
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "BookInf");
        baseParams.put("m", "home");
        baseParams.put("a", "getReadbookHistory");
        return baseParams;
    }

    /**
     * 设置自动订阅
     */
    public static Map<String, Object> buildAutoSubscribe() {
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Userinf");
        baseParams.put("m", "home");
        baseParams.put("a", "updateAutoSubscribe");
        return baseParams;
    }

    /**
     * 更改头像
     */
    public static Map<String, Object> buildUpdateAvatar() {
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Userinf");
        baseParams.put("m", "home");
        baseParams.put("a", "changeFace");
        return baseParams;
    }

    /**
     * 头像列表
     */
    public static Map<String, Object> buildAvatarList() {
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Userinf");
        baseParams.put("m", "home");
        baseParams.put("a", "headfacelists");
        return baseParams;
    }

    /**
     * 修改性别
     */
    public static Map<String, Object> buildGender() {
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Userinf");
        baseParams.put("m", "home");
        baseParams.put("a", "changeSex");
        return baseParams;
    }

    //endregion

    /**
     * 修改绑定手机
     */
    public static Map<String, Object> buildModifyBindPhone() {
        // Differs from buildBindPhone only in the action changeSCMobile; old and new numbers and
        // codes go in UserRequest.modifyBindPhone's form fields.
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Userinf");
        baseParams.put("m", "home");
        baseParams.put("a", "changeSCMobile");
        return baseParams;
    }

    //region 书城模块
    /**
     * 书城首页区块
     */
    public static Map<String, Object> buildFeed() {
        // Category, page and feedparam come from UserRequest.loadHomeFeed's query parameters, not
        // from this map.
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Bookstore");
        baseParams.put("m", "home");
        baseParams.put("a", "feed");
        return baseParams;
    }

    /**
     * 书城分类
     */
    public static Map<String, Object> buildSort() {
        Map<String, Object> baseParams = buildBase();
        baseParams.put("c", "Bookstore");
        baseParams.put("m", "home");
        baseParams.put("a", "sort");
        return baseParams;
    }

    /**
     * 分类书籍列表，params 为筛选条件和页码
     */
    public static Map<String, Object> buildSortList(Map<String, Object> params) {
        // Order matters: base entries first, then caller filters, then routing keys, so a caller
        // key such as token replaces the base value while a caller c, m or a is overwritten.
        // Example: params {pn=2, a=x} gives the twelve base entries, pn=2 and a=sortlist, sixteen
        // entries. A null params throws NullPointerException in putAll.
        Map<String, Object> baseParams = buildBase();
        baseParams.putAll(params);
        baseParams.put("c", "Bookstore");
        baseParams.put("m", "home");
        baseParams.put("a", "sortlist");
        return baseParams;
    }

    /**
     * 专题列表，params 为页码
     */
    public static Map<String, Object> buildSubjectList(Map<String, Object> params) {
        // Same merge order as buildSortList, so caller entries such as the page survive but c, m
        // and a always end as Subject, home and subjectlist.
        Map<String, Object> baseParams = buildBase();
        baseParams.putAll(params);
        baseParams.put("c", "Subject");
        baseParams.put("m", "home");
        baseParams.put("a", "subjectlist");
        return baseParams;
    }
    //endregion

    /**
     * 基础参数 除了c，m，a不同 其余都相同
     */
    public static Map<String, Object> buildBase() {
        // A new HashMap per call, so builders can add keys without touching other maps; the token
        // entry is AppInfo.sign as it is now, and a later change to it reaches only maps built
        // afterwards.
        Map<String, Object> params = new HashMap<>();
        params.put("channel", AppInfo.channel);
        params.put("versioncode", AppInfo.versionCode);
        params.put("versionname", AppInfo.versionName);
        params.put("macaddress", AppInfo.macAddress);
        params.put("vps", AppInfo.userAgent);
        params.put("producttype", AppInfo.productType);
        params.put("token", AppInfo.sign);
        params.put("locale", AppInfo.country);
        params.put("platform", AppInfo.osVersion);
        params.put("imei", AppInfo.imei);
        params.put("softid", AppInfo.productCode_);
        params.put("resolution", AppInfo.screenSize);
        return params;
    }
    /**
     * The same entries as buildBase except token, eleven in all, declared as HashMap; it sets no
     * c, m or a, so a caller must add its own routing keys.
     */
    public static HashMap<String, Object> buildBaseRemoveToken() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("channel", AppInfo.channel);
        params.put("versioncode", AppInfo.versionCode);
        params.put("versionname", AppInfo.versionName);
        params.put("macaddress", AppInfo.macAddress);
        params.put("vps", AppInfo.userAgent);
        params.put("producttype", AppInfo.productType);
        params.put("locale", AppInfo.country);
        params.put("platform", AppInfo.osVersion);
        params.put("imei", AppInfo.imei);
        params.put("softid", AppInfo.productCode_);
        params.put("resolution", AppInfo.screenSize);
        return params;
    }

}
