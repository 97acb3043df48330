/*
 * Builds pressed-state styling in code: an outlined rounded background that fills with its own
 * stroke color while pressed, and a text color that switches while pressed.
 */
package jb.activity.mbook.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TextView;

public class ViewStyleUtils {

    // 设置圆角背景
    public static void setRoundedBackground(Context context, View view, int strokeAndSolidColor, float cornerRadius) {
        // A negative radius, null context or null view leaves the view untouched.
        if (context == null || view == null || cornerRadius < 0) {
            return;
        }

        try {
            GradientDrawable normalGd = new GradientDrawable();
            GradientDrawable pressedGd = new GradientDrawable();
            StateListDrawable sld = new StateListDrawable();

            // 正常状态
            normalGd.setCornerRadius(cornerRadius);
            // The stroke is 1 pixel wide in both states; only the fill differs, and it is
            // transparent when not pressed.
            normalGd.setStroke(1, strokeAndSolidColor);
            normalGd.setColor(context.getResources().getColor(android.R.color.transparent));

            // 按压状态
            pressedGd.setCornerRadius(cornerRadius);
            pressedGd.setStroke(1, strokeAndSolidColor);
            pressedGd.setColor(strokeAndSolidColor);

            // 组合状态
            sld.addState(new int[]{android.R.attr.state_pressed}, pressedGd);
            // Added after the pressed entry because the state list uses the first matching entry
            // and an empty state set matches everything; if this entry came first, the pressed
            // fill would never show.
            sld.addState(new int[]{}, normalGd);
            
            view.setBackgroundDrawable(sld);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 设置文字颜色状态
    public static void setTextColorState(Context context, TextView textView, int normalColor, int pressedColor) {
        if (context == null || textView == null) {
            return;
        }
        try {
            // Colors line up with states by index: the pressed color for the pressed state, and
            // the normal color for the empty catch-all that follows it.
            int[] colors = new int[]{pressedColor, normalColor};
            int[][] states = new int[2][];
            states[0] = new int[]{android.R.attr.state_pressed};
            states[1] = new int[]{};
            ColorStateList csl = new ColorStateList(states, colors);
            if (csl != null) {
                textView.setTextColor(csl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
