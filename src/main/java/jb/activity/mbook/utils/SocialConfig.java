package jb.activity.mbook.utils;

/**
 * 第三方登录与分享的配置: 微信和QQ开放平台的应用参数
 */
public class SocialConfig {

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    private static final String WX_SCOPE = "snsapi_userinfo";
    private static final String WX_STATE = "norrobex_wx_login";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    public static String getWxAppId() {
        return WX_APP_ID;
    }

    public static String getWxAppSecret() {
        return WX_APP_SECRET;
    }

    public static String getWxScope() {
        return WX_SCOPE;
    }

    public static String getWxState() {
        return WX_STATE;
    }

    public static String getQqAppId() {
        return QQ_APP_ID;
    }
}
