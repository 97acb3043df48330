package com.norrobex;

/**
 * 新版主界面的两项启动状态：是否必须先取得用户 id（ggid，见 AppConfig.getBuglyUid）才显示书架，
 * 以及系统状态栏的高度（像素，主界面启动时读出）。
 */
public class GgIdProvider {
    public static boolean needGgId = false;
    public static int statusBarHeight = 0;
}
