package jb.activity.mbook.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 沉浸式状态栏：状态栏透明，由标题栏（或给定的 View）的颜色垫在状态栏下面。
 */
public class StatusBarUtils {

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 状态栏透明，标题栏向下留出状态栏的高度
     */
    public static void setupTopView(Activity activity, View topView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || topView == null) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        topView.setPadding(topView.getPaddingLeft(), topView.getPaddingTop() + getStatusBarHeight(activity),
                topView.getPaddingRight(), topView.getPaddingBottom());
    }

    /**
     * 状态栏透明，把 statusBarView 放在状态栏下面作底色，内容从状态栏下方开始；
     * lightStatusBar 为 true 时状态栏图标用深色
     */
    public static void setStatusBarView(Activity activity, View statusBarView, boolean lightStatusBar) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || statusBarView == null) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int height = getStatusBarHeight(activity);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        if (statusBarView.getParent() == null) {
            decorView.addView(statusBarView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = decorView.getSystemUiVisibility();
            if (lightStatusBar) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }
}
