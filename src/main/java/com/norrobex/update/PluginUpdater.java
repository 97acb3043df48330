/*
 * Scans one fixed folder on external storage and picks the APK whose package name equals this
 * app's, whose signature set matches the installed app's, and whose versionCode is highest. It
 * then opens the system installer on that file through a FileProvider URI. latestPackageInfo and
 * latestPath carry the best match between checkPluginApk calls during one scan.
 */
package com.norrobex.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import android.content.pm.Signature;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PluginUpdater {
	PackageInfo latestPackageInfo = null;
	String latestPath = null;
	public void installLatestPlugin(Context ctx){
		try{			
			// Reset so that a match from a previous scan is never reused.
			latestPackageInfo = null;
			latestPath = null;
			PackageManager pm = ctx.getPackageManager();
			String path = Environment.getExternalStorageDirectory() + "/.golauncherex/plugin/";
			File fs = new File(path);
			if(fs.exists()){
				File[] files = fs.listFiles();
				for(File file:files){
					checkPluginApk(pm, ctx, file.getAbsolutePath());
				}
				// Nothing is launched when no file in the folder qualified.
				if(latestPath!=null && !latestPath.equals("")){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The read grant lets the installer open the content URI. NEW_TASK is set
					// because ctx need not be an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.setDataAndType(FileProvider.getUriForFile(ctx, "jb.activity.mbook.fileprovider", new File(latestPath)), "application/vnd.android.package-archive");
					ctx.startActivity(intent);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void checkPluginApk(PackageManager pm, Context ctx, String fileName) {
		// Returns null for files that are not parseable APKs, and those files are skipped.
		PackageInfo packageInfo = pm.getPackageArchiveInfo(fileName, PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
		if (packageInfo != null) {
			if (packageInfo.applicationInfo.packageName.equals(ctx.getPackageName())
					&& hasSameSignatures(pm, ctx, packageInfo)){
				int versionCode = packageInfo.versionCode;
				// The comparison is strict, so on equal versionCodes the first file listed wins.
				// For example, codes 5, 7 and 7 keep the first 7.
				if(latestPackageInfo==null || versionCode>latestPackageInfo.versionCode){					
					latestPackageInfo = packageInfo;
					latestPath = fileName;
				}
			}
		}
	}

	private boolean hasSameSignatures(PackageManager pm, Context ctx, PackageInfo archiveInfo) {
		if (archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			// Signatures are compared as sets, so their order does not matter. The method returns
			// false if either side has no signatures or the installed package is not found.
			Set<Signature> installedSet = new HashSet<Signature>(Arrays.asList(installed.signatures));
			Set<Signature> archiveSet = new HashSet<Signature>(Arrays.asList(archiveInfo.signatures));
			return installedSet.equals(archiveSet);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
