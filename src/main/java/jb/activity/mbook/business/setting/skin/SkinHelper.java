package jb.activity.mbook.business.setting.skin;

import android.content.Context;
import android.graphics.Color;

/**
 * SkinResources 没有的两种皮肤颜色：标题栏文字色（白色，压在皮肤的标题栏背景上）和标签栏背景色（白色，
 * 与 SkinResources.getPagerBackground 的默认值相同）
 */
public class SkinHelper {

    public static int getTopTextColor(Context context) {
        return Color.WHITE;
    }

    public static int getTabBackgroundColor(Context context) {
        return Color.WHITE;
    }
}
