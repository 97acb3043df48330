/*
 * Downloads one 30-entry directory page of a book, caches it on the sdcard and hands the result to
 * its listeners. fetch requests the page through BookLoader. On success, setDirList stores the
 * entries and notifyFinished posts a code to DirDownloadManager; on failure, onFailed does the
 * same. The manager's worker then calls saveCache and dispatchResult on success, or only
 * dispatchResult on failure. The static loadCache and parseDirData read the file that saveCache
 * writes, and clear empties the task once results are delivered.
 */
package com.jb.dirdownload;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.norrobex.util.Md5Util;
import com.norrobex.AppConfig;
import com.norrobex.util.PacketWriter;
import com.norrobex.util.StorageUtil;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.UrlParams;
import com.norrobex.protocol.control.dataControl.DCDirList;
import com.norrobex.protocol.data.DirInfo;
import com.jb.cache.PageCacheFiles;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jb.activity.mbook.api.BookLoader;
import jb.activity.mbook.device.AppInfo;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.utils.LogUtil;

public class DirDownloadTask {
	private BookLoader requester;
	private String bookId;
	private String pageNo;
	private List<DownloadListener2> listeners;
	private DirDownloadCallback callback;
	private boolean started;
	private boolean front = true;
	/**
	 * front is true for user requests; a queued duplicate moves to the head only when the new
	 * request has it set. A null listener leaves the list empty.
	 */
	public DirDownloadTask(String bookId, String pageNo, DownloadListener2 listener, boolean front){
		this.bookId = bookId;
		this.pageNo = pageNo;
		this.callback = null;
		this.front = front;
		started = false;
		requester = new BookLoader();
		listeners = new ArrayList<DownloadListener2>(1);
		if (listener != null)
			listeners.add(listener);
	}

	private DCDirList dirData = null;
	private List<String> names = null;
	private List<Integer> feeTypes = null;

	public void markStarted(){
		started = true;
	}

	public void notifyFinished(){
		callback = null;
		LogUtil.log("onFinished");
		// 273: task succeeded
		DirDownloadManager.getInstance().sendMessage(273, this);
	}

	public void onFailed(){
		callback = null;
		// 819: task failed
		DirDownloadManager.getInstance().sendMessage(819, this);
	}

	/**
	 * Builds the request URL used by DirDownloadCallback, with the book id, the page number and a
	 * page size of 30.
	 */
	public String buildUrl(){
		String url = UrlParams.buildUrl(4008);
		url = UrlParams.appendParam(url, "bookid", bookId);
		url = UrlParams.appendParam(url, "pn", pageNo);
		url = UrlParams.appendParam(url, "ps", Integer.valueOf(30));
		return url;
	}

	public void fetch(){
		HashMap params = RequestImpl.buildBaseRemoveToken();
		// The token is the MD5 hex of the book id, the device IMEI, the OS version and a fixed
		// suffix.
		String token = bookId + AppInfo.imei + AppInfo.osVersion + "3gbook";
		params.put("token", Md5Util.getInstance().md5Hex(token));
		// Results arrive on a new thread. Both consumers only post to the manager, which does the
		// rest on its worker thread.
		requester.loadMenuList(bookId, pageNo, 30, params)
				.observeOn(Schedulers.newThread())
				.subscribe(new Consumer<DCDirList>() {
					@Override
					public void accept(DCDirList dcDirList) throws Exception {
						LogUtil.log("accept success:type," + dcDirList.getType());
						DirDownloadTask.this.setDirList(dcDirList);
						DirDownloadTask.this.notifyFinished();
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						LogUtil.log(throwable.getMessage());
						DirDownloadTask.this.onFailed();
					}
				});
	}

	public List<DownloadListener2> getListeners(){
		return listeners;
	}

	public String getBookId(){
		return bookId;
	}

	public String getPageNo(){
		return pageNo;
	}

	/**
	 * Splits the entries into parallel name and fee type lists, where index i in each list belongs
	 * to entry i; saveCache and dispatchResult read these lists.
	 */
	public void setDirList(DCDirList dirData){
		this.dirData = dirData;
		List<DirInfo> dirList = dirData.getDirList();
		int size = dirList.size();

		names = new ArrayList<String>();
		feeTypes = new ArrayList<Integer>();
		for (int i = 0; i < size; i++){
			names.add(dirList.get(i).getpName());
			feeTypes.add(dirList.get(i).getFeeType());
		}
	}

	public void addListener(DownloadListener2 l){
		if (listeners == null) return;
		if (listeners.contains(l))
			return;
		listeners.add(l);
	}

	public boolean isFront(){
		return front;
	}

	/**
	 * Returns the first 1-based entry index of a page: page 3 gives 2*30+1 = 61.
	 */
	static int toStartIndex(int pageNo){
		return ((pageNo - 1) * 30 + 1);
	}

	/**
	 * Status 44 means failure: each non-null listener gets the requested page's start index, a
	 * count of 30 and null lists. An unparsable page number clears the task without notifying
	 * anyone. On success, listeners get copies of the lists, because clear empties the originals
	 * right afterwards.
	 */
	public void dispatchResult(int success) {
		// 44: download failed
		if (44 == success) {
			int pno = 0;
			try {
				pno = Integer.valueOf(pageNo);
			} catch (Exception e) {
				e.printStackTrace();
				this.clear();
				return;
			}

			int start = toStartIndex(pno);
			for (int i = 0; i < listeners.size(); i++) {
				DownloadListener2 l = listeners.get(i);
				if (l != null)
					l.onPageLoaded(success, bookId, 0, start, 30, null, null, null);
			}
			this.clear();
		} else {
			if (dirData == null) return;

			int size = dirData.getTotal();
			int cp = dirData.getCurrentpage();
			String upTime = dirData.getDirTime();

			// The start index comes from the page the server reports, not from pageNo.
			int start = toStartIndex(cp);

			notifyListeners(bookId, listeners, size, new ArrayList<String>(names), new ArrayList<Integer>(feeTypes), start, upTime);

			this.clear();
		}
	}

	/**
	 * Writes total, current page, time, two empty strings and the entry count, then name, fee type
	 * and two empty strings for each entry; parseDirData reads them back in the same order. The
	 * file goes to sdcard path + files dir + bookId + /d/ + pageNo.
	 */
	public void saveCache(){
		String path = StorageUtil.getSdcardPath();
		if (path == null || path.length() == 0) return;
		if (dirData == null || names == null || feeTypes == null) return;

		int size = dirData.getTotal();
		int cp = dirData.getCurrentpage();
		String upTime = dirData.getDirTime();

		PacketWriter w = new PacketWriter();
		try {
			w.writeInt(size);
			w.writeInt(cp);
			w.writeUTF(upTime);

			w.writeUTF("");
			w.writeUTF("");

			// size is reused here for the entry count, after the total has been written.
			size = names.size();
			w.writeInt(size);

			for (int i = 0; i < size; i++){
				w.writeUTF(names.get(i));
				w.writeInt(feeTypes.get(i));
				w.writeUTF("");
				w.writeUTF("");
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		String filePath = path + PageCacheFiles.getFilesDirPath() + bookId + "/d/";
		String fileName = filePath + pageNo;

		byte[] result = w.toByteArray();
		SystemUtils.writeBytesToFile(result, filePath, fileName);
	}

	public boolean isCached(){
		return existsCache(bookId, pageNo);
	}

	public static boolean existsCache(String bookId, String pageNo){
		boolean tag = false;
		String path = StorageUtil.getSdcardPath();
		if (path == null || path.length() == 0) return tag;
		String filePath = path + PageCacheFiles.getFilesDirPath() + bookId + "/d/" + pageNo;
		File f = new File(filePath);
		if (f.exists()) tag = true;
		return tag;
	}

	/**
	 * Returns false when there are no listeners, no sdcard path or no readable file, so the disk
	 * is not read when nobody would be told.
	 */
	public static boolean loadCache(String id, String pno, List<DownloadListener2> ll){
		if (ll == null || ll.size() == 0)
			return false;
		String path = StorageUtil.getSdcardPath();
		if (path == null || path.length() == 0) return false;
		String filePath = path + PageCacheFiles.getFilesDirPath() + id + "/d/" + pno;
		byte[] src = null;

		src = SystemUtils.readFileBytes(filePath);
		if (src == null) {
			return false;
		}

		return parseDirData(src, filePath, id, ll);
	}

	private static boolean parseDirData(byte[] src, String filePath, String id, List<DownloadListener2> ll){
		if (src == null) return false;
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(src));

		int tSize = 0;
		int currPage = 0;
		String upTime = "";
		int size = 0;
		List<String> nl = null;
		List<Integer> fl = null;
		try {
			tSize = in.readInt();
			currPage = in.readInt();
			upTime = in.readUTF();
			in.readUTF();
			in.readUTF();
			size = in.readInt();
			// A page with no entries is treated as bad: the file is deleted and false is returned.
			if (size == 0){
				SystemUtils.deleteFile(filePath);
				in.close();
				return false;
			}

			nl = new ArrayList<String>();
			fl = new ArrayList<Integer>();
			// isCardVip holds when AppConfig.getBuglyUid() is empty; it only affects how fee type
			// 3 is read below.
			boolean isCardVip = AppConfig.getBuglyUid().length() == 0;
			for (int i = 0; i < size; i++){
				nl.add(in.readUTF());
				int feeType = in.readInt();
				// fee type 3 is read as 2 in this case
				if (isCardVip && feeType == 3) {
					feeType = 2;
				}
				fl.add(Integer.valueOf(feeType));
				in.readUTF();
				in.readUTF();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A truncated or malformed file is deleted, so existsCache stops reporting it and
			// prefetches download the page again.
			SystemUtils.deleteFile(filePath);
			try {
				in.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return false;
		}

		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		int pNo = toStartIndex(currPage);

		notifyListeners(id, ll, tSize, nl, fl, pNo, upTime);
		return true;
	}

	private static void notifyListeners(String id, List<DownloadListener2> ll, int tSize, List<String> nl, List<Integer> fl, int pNo, String upTime){
		for (int i = 0; i < ll.size(); i++){
			// Status is 0, and count is the number of names.
			ll.get(i).onPageLoaded(0, id, tSize, pNo, nl.size(), nl, fl, upTime);
		}
	}

	/**
	 * Listeners are emptied too, so a task that has already dispatched notifies nobody again.
	 */
	public void clear(){
		if (names != null) names.clear();
		if (feeTypes != null) feeTypes.clear();
		if (listeners != null) listeners.clear();
		dirData = null;
	}
}
