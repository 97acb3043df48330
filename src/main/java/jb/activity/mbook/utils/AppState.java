package jb.activity.mbook.utils;

/**
 * 当前显示的页面（统计书籍详情页的来源用）
 */
public class AppState {
    public static String currentPage = "";
}
