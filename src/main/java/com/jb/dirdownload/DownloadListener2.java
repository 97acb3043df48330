/*
 * Callback for one directory page: status 0 means success, 44 failure; success also delivers entry
 * names and fee types.
 */
package com.jb.dirdownload;

import java.util.List;

public interface DownloadListener2 {
	public void onPageLoaded(int status, String bookId, int total, int startIndex, int count, List<String> names, List<Integer> feeTypes, String dirTime);
}
