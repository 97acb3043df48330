/*
 * Lazily created single instance; building it makes sure the covers directory under the app's book
 * storage directory exists, and creates it when it is missing.
 */
package com.jb.bookmark;

import android.graphics.Bitmap;

import com.jb.util.StoragePaths;

import java.io.File;

public class CoverCache {

	static CoverCache instance = null;

	public static CoverCache getInstance() {
		if (instance == null) {
			instance = new CoverCache();
		}
		return instance;
	}

	static final String coversDir = StoragePaths.getBookDir() + "/covers/";

	private CoverCache() {
		File f = new File(coversDir);
		if ((!f.exists() || !f.isDirectory())) {
			if (!f.mkdirs()) {

			}
		}
	}

	public void saveCover(int id, Bitmap cover) {

	}
}
