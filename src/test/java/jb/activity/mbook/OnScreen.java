package jb.activity.mbook;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

/** What a user needs of a control: its window laid out at the test's screen size, the control is shown, has a size, lies
 * inside the window or in a parent that scrolls or pages, and shows its label (text or hint, in it or in a child) or image. */
public final class OnScreen {
    private OnScreen() {}

    public static void check(View control, String label) {
        assertNotNull(label, control);
        View root = control.getRootView();
        DisplayMetrics dm = root.getResources().getDisplayMetrics();
        relayout(root);
        ViewGroup.LayoutParams lp = root.getLayoutParams(); // a dialog's window wraps its content
        root.measure(spec(dm.widthPixels, lp == null ? ViewGroup.LayoutParams.MATCH_PARENT : lp.width),
                spec(dm.heightPixels, lp == null ? ViewGroup.LayoutParams.MATCH_PARENT : lp.height));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        int[] at = new int[2];
        control.getLocationInWindow(at);
        String what = (label == null ? control.getClass().getSimpleName() : label) + " (" + control.getWidth() + "x"
                + control.getHeight() + " at " + at[0] + "," + at[1] + ")";
        assertTrue(what + " shown", control.isShown());
        assertTrue(what + " has a size", control.getWidth() > 0 && control.getHeight() > 0);
        boolean inside = at[0] < dm.widthPixels && at[1] < dm.heightPixels && at[0] + control.getWidth() > 0 && at[1] + control.getHeight() > 0;
        assertTrue(what + " inside the window", inside || scrolls(control.getParent()));
        if (control instanceof ImageView) assertTrue(what + " image", ((ImageView) control).getDrawable() != null || control.getBackground() != null);
        if (label != null) assertTrue(what + " label", labelled(control, label));
    }

    /** The controls ids of the window that holds view pass {@link #assertSeen}. */
    public static void assertUsable(View view, int... ids) {
        for (int id : ids) {
            View v = view.getRootView().findViewById(id);
            assertNotNull(view.getResources().getResourceEntryName(id), v);
            assertSeen(v);
        }
    }

    /** Each view passes {@link #check} and shows a label or an image, in it or in a shown child. */
    public static void assertSeen(View... views) {
        for (View v : views) assertSeen(v.getResources().getResourceEntryName(v.getId()), v);
    }

    /** v passes {@link #check} and shows a label or an image, in it or in a shown child; what names it in a failure. */
    public static void assertSeen(String what, View v) {
        assertNotNull(what, v);
        check(v, null);
        assertTrue(what + " shows no label or image", shows(v));
    }

    private static boolean shows(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().length() > 0 || !TextUtils.isEmpty(((TextView) v).getHint());
        if (v.getBackground() != null || v instanceof ImageView && ((ImageView) v).getDrawable() != null) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View c = ((ViewGroup) v).getChildAt(i);
            if (c.getVisibility() == View.VISIBLE && c.getWidth() > 0 && c.getHeight() > 0 && shows(c)) return true;
        }
        return false;
    }

    /** The shown TextView under v whose text is s, or null. */
    public static TextView text(View v, String s) {
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString()) && v.isShown()) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = text(((ViewGroup) v).getChildAt(i), s);
            if (t != null) return t;
        }
        return null;
    }

    private static int spec(int size, int layout) {
        return View.MeasureSpec.makeMeasureSpec(size, layout == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
    }

    private static void relayout(View v) { // a measure pass reaches each view, as after a change
        v.forceLayout();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) relayout(((ViewGroup) v).getChildAt(i));
    }

    private static boolean scrolls(ViewParent p) {
        for (; p instanceof View; p = p.getParent())
            for (Class<?> c = p.getClass(); c != null; c = c.getSuperclass())
                if (c.getSimpleName().matches(".*(Scroll|Pager|AbsListView|RecyclerView).*")) return true;
        return false;
    }

    private static boolean labelled(View v, String label) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && (((TextView) v).getText().toString().contains(label)
                || String.valueOf(((TextView) v).getHint()).contains(label))) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (labelled(((ViewGroup) v).getChildAt(i), label)) return true;
        return false;
    }
}
