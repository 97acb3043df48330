/*
 * Holds string keys for the Umeng user-action events. They come in three numbered groups (shelf
 * and app actions, the detail-read-recharge funnel, and search) plus two paid-account keys. Every
 * member is a public static final String with no behaviour. Changing a value string changes the
 * reported key itself, while renaming a constant leaves the key as it was.
 */
package jb.activity.mbook.bean.umeng;

/**
 * Desc: 友盟id
 */
public class UMEvent {

    // case1
    public static final String UM_USER_OPEN_APP = "user_open_app";
    /**
     * The constant name spells the word differently from its value string, which uses "shelf";
     * only the value is what gets reported.
     */
    public static final String UM_USER_SHLEF_PULL_SHOW_BANNER = "user_shelf_pull_show_banner";
    public static final String UM_USER_SCAN_HISTORY = "user_scan_history";
    public static final String UM_USER_IMPORT_BOOK = "user_import_book";
    public static final String UM_USER_LONG_PRESS_DETAIL = "user_long_press_detail";
    public static final String UM_USER_LONG_PRESS_DELETE = "user_long_press_delete";
    public static final String UM_USER_LONG_PRESS_SHARE = "user_long_press_share";
    public static final String UM_USER_MULTI_MANAGE = "user_multi_manage";

    // case2
    // 1.进入详情页面
    // 2.进入阅读页面
    // 3.进入充值页面
    // 6.点击下单(阿里支付)
    // 7.点击下单(微信支付)
    // 8.阿里支付成功
    // 9.阿里支付失败
    // 10.微信支付成功
    // 11.微信支付失败
    // 12.进入阅读页面并成功充值
    public static final String UM_USER_ENTER_DETAIL_FROM = "user_enter_detail_from_";
    /**
     * Unlike its neighbours, the key on the line above ends with an underscore, so it is a prefix
     * form rather than a complete key.
     */
    public static final String UM_USER_ENTER_READ_PAGE = "user_enter_read_page";
    public static final String UM_USER_ENTER_RECHARGE_PAGE = "user_enter_recharge_page";
    public static final String UM_USER_ENTER_RECHARGE_PAGE_ALI_SUCCESS = "user_enter_recharge_page_and_ali_success";
    public static final String UM_USER_ENTER_RECHARGE_PAGE_WECHAT_SUCCESS = "user_enter_recharge_page_and_wechat_success";
    public static final String UM_USER_ENTER_RECHARGE_PAGE_ORDER_ALI = "user_enter_recharge_page_and_order_ali";
    public static final String UM_USER_ENTER_RECHARGE_PAGE_ORDER_WECHAT = "user_enter_recharge_page_and_order_wechat";
    public static final String UM_USER_ENTER_RECHARGE_PAGE_ALI_FAIL = "user_enter_recharge_page_and_ali_fail";
    public static final String UM_USER_ENTER_RECHARGE_PAGE_WECHAT_FAIL = "user_enter_recharge_page_and_wechat_fail";
    public static final String UM_USER_ENTER_READ_PAGE_AND_RECHARGE = "user_enter_read_page_recharge";
    public static final String UM_USER_ENTER_READ_PAGE_AND_RECHARGE_SUCCESS = "user_enter_read_page_recharge_success";

    // case3
    // 1.进入搜索页面
    // 2.进入搜索页面并搜索关键字
    // 3.进入discovery中查看搜索结果页面
    public static final String UM_USER_ENTER_SEARCH_PAGE = "user_enter_search_page";
    /**
     * These two keys share the prefix of the plain search-page key, so filtering on that prefix
     * matches all three.
     */
    public static final String UM_USER_ENTER_SEARCH_PAGE_SEARCH = "user_enter_search_page_and_search";
    public static final String UM_USER_ENTER_SEARCH_PAGE_SEARCH_INTRO_PAGE = "user_enter_search_page_and_enter_intro_page";
    // 收费账户
    public static final String UM_ACCOUNT_VIP_ACCESS = "account_vip_access";
    /**
     * Unlike every other key here, the account keys start with "account_" rather than "user_".
     */
    public static final String UM_ACCOUNT_MY_VIP = "account_my_vip";

}
