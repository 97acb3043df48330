/*
 * Gathers the file-system paths used by the account code. The root and log paths are fixed when
 * the class loads, taken from the external storage directory. The download, image, cache and temp
 * directories and debugMode are plain statics: they stay null or false until other code assigns
 * them.
 */
package com.sytadex.go.account.data;

import android.os.Environment;

public class StoragePaths {
	public final static String rootPath = Environment.getExternalStorageDirectory().getPath() + "/goaccount/";
	public final static String logPath = rootPath + "log/";
	public static String downloadDir;
	public static String imageDir;
	public static String cacheDir;
	public static boolean debugMode;
	public static String tempDir;
	public final static String pluginPath = Environment.getExternalStorageDirectory().getPath() + "/.golauncherex/plugin/";
}
