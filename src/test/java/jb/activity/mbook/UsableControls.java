package jb.activity.mbook;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

/** What a user needs of a control: its window laid out at the test's screen size, the control shown with a size, inside
 * the window (or in a scrolling parent), and labelled: a text or hint, an image, or for a row a text inside it. */
public final class UsableControls {
    private UsableControls() {}

    /** Checks the controls ids of the window that holds view. */
    public static void assertUsable(View view, int... ids) {
        View root = view.getRootView();
        DisplayMetrics dm = root.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
        root.measure(spec(dm.widthPixels, lp.width), spec(dm.heightPixels, lp.height));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        for (int id : ids) {
            View v = root.findViewById(id);
            String name = root.getResources().getResourceEntryName(id);
            assertNotNull(name, v);
            int[] at = new int[2];
            v.getLocationInWindow(at);
            String where = name + " " + v.getWidth() + "x" + v.getHeight() + " at " + at[0] + "," + at[1];
            assertTrue(where + " shown", v.isShown());
            assertTrue(where + " has a size", v.getWidth() > 0 && v.getHeight() > 0);
            assertTrue(where + " inside the window", scrolls(v) || at[0] >= 0 && at[1] >= 0
                    && at[0] + v.getWidth() <= root.getWidth() && at[1] + v.getHeight() <= root.getHeight());
            assertTrue(where + " labelled", labelled(v));
        }
    }

    private static int spec(int size, int layout) {
        return View.MeasureSpec.makeMeasureSpec(size, layout == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
    }

    private static boolean scrolls(View v) {
        for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof ScrollView || p instanceof AbsListView) return true;
        }
        return false;
    }

    private static boolean labelled(View v) {
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            return t.getText().length() > 0 || t.getHint() != null && t.getHint().length() > 0;
        }
        if (v instanceof ImageView) return ((ImageView) v).getDrawable() != null || v.getBackground() != null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = ((ViewGroup) v).getChildAt(i);
                if (c.isShown() && (c instanceof TextView || c instanceof ViewGroup) && labelled(c)) return true;
            }
        }
        return false;
    }
}
