/*
 * Converts dp to pixels with the system display density, rounding to nearest: 10dp at density 2.75
 * gives 27.5 + 0.5, cast to 28.
 */
package jb.activity.mbook.utils;

import android.content.res.Resources;

public class DensityUtils {
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
