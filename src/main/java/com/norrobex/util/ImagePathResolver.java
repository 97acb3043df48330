/*
 * Chooses between a high-resolution and a low-resolution image path.
 */
package com.norrobex.util;

import android.content.Context;

import com.norrobex.AppConfig;
import com.norrobex.net.NetworkUtil;

public class ImagePathResolver {

	// 只有一个路径时直接用它
	// 高清图已缓存或处于 wifi 时用高清，否则用低清
	public static String pickPath(Context context, String highResPath, String lowResPath) {
		boolean hasHigh = highResPath != null && !highResPath.equals("");
		boolean hasLow = lowResPath != null && !lowResPath.equals("");
		if (!hasHigh && hasLow) {
			return lowResPath;
		}
		if (hasHigh && !hasLow) {
			return highResPath;
		}
		// When both paths are empty, control also reaches this check, so the result is whichever
		// empty value the check selects.
		if (ImageLoader.getInstance().existsOnDisk(AppConfig.coverCacheDir,
				highResPath)
				|| NetworkUtil.getNetworkType(context) == 2) {
			return highResPath;
		}

		return lowResPath;
	}
}
