/*
 * Shows a full-screen translucent mask view over the app as a separate window while the stored
 * night-mode flag is on, and removes it when the flag is off. The flag lives in SettingsStore;
 * toggleNightMode only flips it, so a caller must then call updateOverlay or refreshOverlay to add
 * or remove the mask.
 */
package jb.activity.mbook.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class OverlayUtils {

    public static boolean isNightModeOn(Context context){
        return SettingsStore.isNightMode(context);
    }

    public static void addOverlayView(Context context, View maskView) {
        // maskView must not be null here; a view that already has a parent is skipped, so repeated
        // calls never add it twice.
        if (context != null && maskView.getParent() == null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION
                    , 33554456,
                    PixelFormat.TRANSLUCENT);
            windowManager.addView(maskView, params);
        }
    }

    public static void removeOverlayView(Context context, View maskView) {
        if (context != null && maskView != null) {
            // Removal goes through the application context's WindowManager, and any exception,
            // such as for a view that was never added, is ignored.
            try {
                WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeViewImmediate(maskView);
            } catch (Exception e) {
            }
        }
    }

    public static void updateOverlay(Context context, View maskView, boolean isRefresh) {
        if (context != null && maskView != null) {
            // Makes the same add-or-remove choice as refreshOverlay, decided by the current
            // night-mode flag.
            if (SettingsStore.isNightMode(context)) {
                addOverlayView(context, maskView);
            } else {
                removeOverlayView(context, maskView);
            }
        }
    }

    public static void refreshOverlay(Context context, View maskView) {
        if (context != null && maskView != null) {
            if (SettingsStore.isNightMode(context)) {
                addOverlayView(context, maskView);
            } else {
                removeOverlayView(context, maskView);
            }
        }
    }

    public static void toggleNightMode(Context context) {
        if (context != null) {
            if (!SettingsStore.isNightMode(context)) {
                SettingsStore.setNightMode(context, true);
            } else {
                SettingsStore.setNightMode(context, false);
            }
        }
    }
}
