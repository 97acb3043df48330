/*
 * Caches display metrics in static fields and derives layout values from them. init reads the
 * metrics once and scales padding and item height against a 480x800 baseline. It also hands the
 * display size to AppConfig through setupDisplay. The status bar height is measured once, stored
 * in LocalSettings, and read back from there when the static value is 0.
 */
package com.norrobex.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;

import com.norrobex.AppConfig;
import com.norrobex.prefs.LocalSettings;
import jb.activity.mbook.utils.TopViewUtil;

public class ScreenUtil {
	public static float screenHeight;
	public static float screenWidth;
	public static boolean initialized = false;
	private static int statusBarHeight = 0;
	public static float scaledDensity = 1f;
	public static float density = 1f;
	public static float fontScale = 1f;
	public static int smallPadding = 10;
    public static int itemHeight = 45;

	public static void init(Activity mActivity) {
		if (initialized)
			return;
		int ori = mActivity.getResources().getConfiguration().orientation; // 获取屏幕方向
		// initialized is set only in portrait, so a landscape call leaves it false and the next
		// call measures again.
		if (ori == Configuration.ORIENTATION_PORTRAIT) {
			initialized = true;
		}
		// 获取屏幕分辨率
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		density = dm.density;
		scaledDensity = dm.scaledDensity;
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;

		// The scale is display width over 480 and height over 800: a 720-pixel width gives 1.5.
		AppConfig.screenScaleX = (float) display.getWidth() / 480.0f;
		AppConfig.screenScaleY = (float) display.getHeight() / 800.0f;

		// Density 1 gives 1, density 4.5 gives 2, and density 2 gives about 1.29.
		fontScale = (density - 1f) / 3.5f + 1f;

		setupDisplayFrom(mActivity);

		// This reads AppConfig.screenScaleX after setupDisplayFrom has run, so it uses whatever
		// value that call leaves. At scale 1.5, smallPadding is 15 and itemHeight is 67 before the
		// reduction below.
		smallPadding = (int) (10 * AppConfig.screenScaleX);
		itemHeight = (int) (45 * AppConfig.screenScaleX);

		if (AppConfig.screenScaleX > 1) {
			// Each value is multiplied by 0.95 and truncated: 15 becomes 14 and 67 becomes 63.
			smallPadding = (int) (smallPadding * 0.95f);
			itemHeight = (int) (itemHeight * 0.95f);
		}

	}

    public static void initStatusBarHeight(Activity mActivity)
    {
        if (statusBarHeight == 0)
        {
            Rect frame = new Rect();
            mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            // The top of the visible window frame is taken as the status bar height; when it is 0,
            // TopViewUtil supplies the value.
            statusBarHeight = frame.top;
            
            if(statusBarHeight == 0)
            {
                statusBarHeight = TopViewUtil.getStatusBarHeight(mActivity);
            }

            // Stored under "statebarheight", the key getStatusBarHeight reads back; if both
            // sources give 0, the next call measures again.
            LocalSettings.getInstance().putInt("statebarheight", statusBarHeight);
       }
    }

	public static void setupDisplay(Display display) {
		AppConfig.setReaderViewWidth(display.getWidth());
		AppConfig.setReaderViewHeight(display.getHeight());
		AppConfig.computeScreenScaleX();
		AppConfig.computeScreenScaleY();
		// Both reader states are reset to -1 whenever the display size is applied.
		AppConfig.setReaderStateQ(-1);
		AppConfig.setReaderStateR(-1);
	}

	public static void setupDisplayFrom(Activity activity) {
		setupDisplay(activity.getWindowManager().getDefaultDisplay());
	}

	public static int dpToPx(Context context, float valueInDp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Adding 0.5 before truncation rounds positive values: 3dp at density 1.5 is 4.5 and
		// becomes 5.
		return (int) (valueInDp * metrics.density + 0.5f);
	}

	public static float getScreenWidthFloat(Activity mActivity) {
		// A width of 0 means nothing has been measured yet, so the same statics as in init are
		// filled here.
		if (screenWidth == 0) {
			// 获取屏幕分辨率
			Display display = mActivity.getWindowManager().getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			density = dm.density;
			scaledDensity = dm.scaledDensity;
			screenHeight = dm.heightPixels;
			screenWidth = dm.widthPixels;
		}
		return screenWidth;
	}

    public static int getStatusBarHeight()
    {
        if (statusBarHeight == 0)
        {
            statusBarHeight = LocalSettings.getInstance().getInt("statebarheight", 0);
        }
        
        return statusBarHeight;
    }

	// 这个方法是得到屏幕的宽度（像素）,这个宽度和各个手机有关
	public static int getScreenWidthPx(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
}
