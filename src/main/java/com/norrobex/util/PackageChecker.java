/*
 * Scans the installed packages once, when the first getInstance call creates the instance, and
 * records in static flags whether any of three fixed package names is present. isWeChatInstalled
 * reads the hasWeChat flag.
 */
package com.norrobex.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PackageChecker {
	private static PackageChecker instance = null;

	/**
	 * Only the first call's context is used and later ones are ignored. The flags are filled only
	 * by creating the instance, so isWeChatInstalled reports false until getInstance has run with
	 * a non-null context.
	 */
	public static PackageChecker getInstance(Context context) {
		if (instance == null) {
			synchronized (PackageChecker.class) {
				if (instance == null) {
					instance = new PackageChecker(context);
				}
			}
		}
		return instance;
	}

	private PackageChecker(Context context) {
		if (context != null) {
			PackageManager mPm = context.getPackageManager();
			List<PackageInfo> packinfo = mPm.getInstalledPackages(0);
			scanPackages(packinfo);
		}
	}

	/*
	 * 判断包中是否存在需要的软件
	 */
	protected void scanPackages(List<PackageInfo> apps) {
		if (apps != null) {
			PackageInfo item;
			for (int i = 0; i < apps.size(); i++) {
				item = (PackageInfo) apps.get(i);
				// Names are compared ignoring case. Two of the names set hasAlipay and one sets
				// hasWeChat.
				if (item.packageName
						.equalsIgnoreCase("com.eg.android.AlipayGphone")) {
					hasAlipay = true;
				} else if (item.packageName
						.equalsIgnoreCase("com.alipay.android.app")) {
					hasAlipay = true;
				} else if (item.packageName.equalsIgnoreCase("com.tencent.mm")) {
					hasWeChat = true;
				}
			}
		}
	}

	public static boolean isWeChatInstalled() {
		return hasWeChat;
	}

	/**
	 * Static and never reset, so it reflects the packages present at the first scan; later
	 * installs or removals are not seen.
	 */
	private static boolean hasWeChat = false;

	private static boolean hasAlipay = false;
}
