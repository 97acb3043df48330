/*
 * Shows toasts through one shared Toast held in a static field. The first call builds it from the
 * application context; later calls replace its text and duration and show it again, so a new
 * message replaces the visible one instead of queueing behind it. The resource-ID overloads share
 * that instance, cancelToast hides it, and showToastWithGravity builds a separate toast each time.
 */
package com.norrobex.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	/**
	 * Created lazily on first show and never reset to null. cancel only hides it, so later calls
	 * reuse the same object.
	 */
	private static Toast mToast;

	public static void showToast(Context context, CharSequence text, int duration) {
		if (null == mToast) {
			mToast = Toast.makeText(context.getApplicationContext(), text, duration);
		} else {
			mToast.setText(text);
			mToast.setDuration(duration);
		}
		mToast.show();
	}

	public static void showLongToast(Context context, CharSequence text) {
		showToast(context, text, Toast.LENGTH_LONG);
	}
	
	public static void showShortToast(Context context, CharSequence text) {
		showToast(context, text, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int resId, int duration) {
		if (null == mToast) {
			mToast = Toast.makeText(context.getApplicationContext(), resId, duration);
		} else {
			mToast.setText(resId);
			mToast.setDuration(duration);
		}
		mToast.show();
	}
	
	public static void showToastWithGravity(Context context, CharSequence text, int duration, int gravity) {
		// Builds a new Toast from the caller's context, placed at gravity with zero offsets. It is
		// not stored in mToast, so cancelToast cannot reach it.
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	public static void showLongToast(Context context, int resId) {
		showToast(context, resId, Toast.LENGTH_LONG);
	}

	public static void showShortToast(Context context, int resId) {
		showToast(context, resId, Toast.LENGTH_SHORT);
	}

	public static void cancelToast() {
		if (null != mToast)
			mToast.cancel();
	}

}
