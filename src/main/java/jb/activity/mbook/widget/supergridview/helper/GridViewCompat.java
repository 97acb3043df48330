/*
 * Reads GridView layout metrics through one static facade that works on any platform level: column
 * count, column width, requested column width, and vertical and horizontal spacing. A static
 * initializer picks one delegate once per process from the running SDK level, and each public
 * method forwards to it. The delegates form an inheritance chain. Each level overrides only the
 * getters that exist from that level on and inherits fallback values for the rest.
 */
package jb.activity.mbook.widget.supergridview.helper;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.GridView;

public class GridViewCompat {
    
    // interface define
    interface GridViewDelegate {
        public int getColumnCount(GridView view);

        public int getColumnWidth(GridView view);

        public int getRequestedColumnWidth(GridView view);

        public int getVerticalSpacing(GridView view);

        public int getHorizontalSpacing(GridView view);

        public int getRequestedHorizontalSpacing(GridView view);
    }

    /**
     * Fallback for levels below 11. It returns -1 for the column count and 0 for every size, so
     * callers must read -1 and 0 as "not available" rather than as real measurements.
     */
    static class GridViewBase implements GridViewDelegate {
        
        @Override
        public int getColumnCount(GridView gridView) {
            return -1;
        }

        @Override
        public int getColumnWidth(GridView gridView) {
            return 0;
        }

        @Override
        public int getRequestedColumnWidth(GridView gridView) {
            return 0;
        }

        @Override
        public int getVerticalSpacing(GridView gridView) {
            return 0;
        }

        @Override
        public int getHorizontalSpacing(GridView gridView) {
            return 0;
        }

        @Override
        public int getRequestedHorizontalSpacing(GridView gridView) {
            return 0;
        }
        
    }

    /**
     * GridView.getNumColumns exists from level 11. The annotation only tells lint that this class
     * runs there; the version check in the static initializer is what keeps it off older devices.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static class GridViewApi11 extends GridViewBase {
        
        @Override
        public int getColumnCount(GridView gridView) {
            return gridView.getNumColumns();
        }
        
    }

    /**
     * The width and spacing getters exist from level 16, and extending the level-11 class keeps
     * its column count override.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    static class GridViewApi16 extends GridViewApi11 {
        
        @Override
        public int getColumnWidth(GridView gridView) {
            return gridView.getColumnWidth();
        }

        @Override
        public int getRequestedColumnWidth(GridView gridView) {
            return gridView.getRequestedColumnWidth();
        }

        @Override
        public int getVerticalSpacing(GridView gridView) {
            return gridView.getVerticalSpacing();
        }

        @Override
        public int getHorizontalSpacing(GridView gridView) {
            return gridView.getHorizontalSpacing();
        }

        @Override
        public int getRequestedHorizontalSpacing(GridView gridView) {
            return gridView.getRequestedHorizontalSpacing();
        }
        
    }
    
    static GridViewDelegate impl;
    static {
        final int version = Build.VERSION.SDK_INT;
        // Checked from the highest level down, so each device gets the most complete delegate it
        // supports. For example, SDK 19 matches the first branch and SDK 14 the second.
        if (version >= Build.VERSION_CODES.JELLY_BEAN)
            impl = new GridViewApi16();
        else if (version >= Build.VERSION_CODES.HONEYCOMB)
            impl = new GridViewApi11();
        else
            impl = new GridViewBase();
    }
    
    public static int getColumnCount(GridView view) {
        return impl.getColumnCount(view);
    }

    public static int getColumnWidth(GridView view) {
        return impl.getColumnWidth(view);
    }

    public static int getRequestedColumnWidth(GridView view) {
        return impl.getRequestedColumnWidth(view);
    }

    public static int getVerticalSpacing(GridView view) {
        return impl.getVerticalSpacing(view);
    }

    public static int getHorizontalSpacing(GridView view) {
        return impl.getHorizontalSpacing(view);
    }

    public static int getRequestedHorizontalSpacing(GridView view) {
        return impl.getRequestedHorizontalSpacing(view);
    }
    
}
