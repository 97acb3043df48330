package jb.activity.mbook.utils;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import jb.activity.mbook.R;

/**
 * 沉浸式状态栏：状态栏透明，页面顶部的 view 加上状态栏高度的上边距
 */
public class TopViewUtil {

    /** 让 view 顶在状态栏下面（重复调用只加一次边距） */
    public static void setup(Activity activity, View view) {
        if (activity == null || view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (view.getTag(R.id.tag_top_view_padding) == null) {
            int height = getStatusBarHeight(activity);
            view.setTag(R.id.tag_top_view_padding, height);
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(),
                    view.getPaddingBottom());
        }
    }

    /** 去掉 setup 加上的上边距 */
    public static void detach(Activity activity, View view) {
        if (view == null) {
            return;
        }
        Object added = view.getTag(R.id.tag_top_view_padding);
        if (added instanceof Integer) {
            view.setTag(R.id.tag_top_view_padding, null);
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() - (Integer) added, view.getPaddingRight(),
                    view.getPaddingBottom());
        }
    }

    public static void setupListView(View view, int layerType, Paint paint) {
        view.setLayerType(layerType, paint);
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
