package jb.activity.mbook;

import static org.junit.Assert.assertTrue;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

/** What a user sees of a control once its window is laid out at the test's screen size. */
public final class OnScreen {
    private OnScreen() {}

    /** Each view is shown, has a size, lies inside the window (or in a scrolling parent) and shows a label or an image. */
    public static void assertSeen(View... views) {
        DisplayMetrics m = views[0].getResources().getDisplayMetrics();
        for (View v : views) {
            View root = v.getRootView();
            root.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, m.widthPixels, m.heightPixels);
            String name = v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId());
            int[] at = new int[2];
            v.getLocationInWindow(at);
            assertTrue(name + " is hidden", v.isShown());
            assertTrue(name + " is " + v.getWidth() + "x" + v.getHeight(), v.getWidth() > 0 && v.getHeight() > 0);
            assertTrue(name + " lies off-screen at " + at[0] + "," + at[1], scrolls(v) || at[0] >= 0 && at[1] >= 0
                    && at[0] + v.getWidth() <= m.widthPixels && at[1] + v.getHeight() <= m.heightPixels);
            assertTrue(name + " shows no label or image", shows(v));
        }
    }

    static boolean scrolls(View v) {
        for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof ScrollView || p instanceof AbsListView || p instanceof android.support.v4.view.ViewPager
                    || p instanceof android.support.v7.widget.RecyclerView) return true;
        }
        return false;
    }

    static boolean shows(View v) {
        if (v instanceof TextView && !TextUtils.isEmpty(((TextView) v).getText())
                || v instanceof ImageView && ((ImageView) v).getDrawable() != null) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View c = ((ViewGroup) v).getChildAt(i);
            if (c.getVisibility() == View.VISIBLE && c.getWidth() > 0 && c.getHeight() > 0 && shows(c)) return true;
        }
        return !(v instanceof TextView || v instanceof ImageView || v instanceof ViewGroup) && v.getBackground() != null;
    }
}
