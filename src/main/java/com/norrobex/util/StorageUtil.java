/*
 * Reports whether external storage is mounted and returns its absolute path.
 */
package com.norrobex.util;

import android.os.Environment;

public class StorageUtil {

	/**
	 * 获取sd卡路径
	 * 
	 * @return 如果有sd卡 返回路径 无sd卡 返回 空
	 */
	public static String getSdcardPath() {

		if (isSdcardMounted()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			return "";
		}
	}

	public static boolean isSdcardMounted() {
		// Only the state MEDIA_MOUNTED counts; read-only and unmounted states both return false.
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

}
