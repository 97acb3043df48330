/*
 * Builds the on-disk paths for cached reader pages, and reads, writes and deletes those page
 * files. Every path starts from getCacheRootPath, which picks a storage base once and appends a
 * folder that depends on the language; getBookDir adds the book id and getPagePath adds the page
 * index, giving root/bookId/pageIndex. savePage stores a page XOR-encoded and never overwrites a
 * page that is already cached.
 */
package com.jb.cache;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.norrobex.AppConfig;
import com.norrobex.util.ByteXorUtil;
import com.norrobex.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.utils.LogUtil;

/**
 * 阅读页缓存文件的路径管理与读写
 */
public class PageCacheFiles {
	
	/**缓存根目录*/
	
	private final static String cacheDir 		= Environment.getExternalStorageDirectory().getAbsolutePath() + "/GGBook/Cache/1/";
	/**
	 * Resolved on the first getCacheRootPath call and reused for the rest of the process.
	 */
	private static String appFilesDir = null; //files目录可能在内置SD或外置SD之上
	private static String reservedDir = null;

	public static String getFilesDirPath() {
		String rz = "/NorroBex/files/";
		String lan = NorroBexApplicationLike.getLanguage();
		if(lan.equals("zh-TW")) {
			rz = "/NorroBex/files-rTW/"; // 繁体文件的目录
		}
		File dir = new File(rz);
		if(dir.exists() == false) {
			dir.mkdirs();
		}
		return rz;
	}
	
	public static String getBookDir(Context cx, int bkid){
		String parent = PageCacheFiles.getCacheRootPath(cx);
		return (parent+Integer.toString(bkid));
	}
	
    /**
     * For example, a base of /storage/emulated/0 with language zh-TW gives
     * /storage/emulated/0/NorroBex/files-rTW/, which ends in a slash so a book id can be appended
     * directly.
     */
    public static String getCacheRootPath(Context cx){
    	
    	if(appFilesDir == null) {
    		appFilesDir = StorageUtil.getSdcardPath();
    		if(appFilesDir == null) {
    			// The app's internal files directory is used only when StorageUtil returns no SD
    			// card path.
    			appFilesDir = cx.getApplicationContext().getFilesDir().getAbsolutePath();//sdcard path 都无法获取得到，存放在data/data路径
    		}
    	}
    	
    	String rz = "";
		String filedirpath  = getFilesDirPath();
		rz = appFilesDir + filedirpath;

    	File rd = new File(rz);
    	if(rd.exists()==false){
    		rd.mkdirs();
    	}

    	return rz;
    }

	
	/**
	 * 获取某一页的缓存路径
	 * @param cx
	 * @param bkid
	 * @param pageIndex
	 */
	public static String getPagePath(Context cx, int bkid, int pageIndex){
		return (getBookDir(cx, bkid)+"/"+Integer.toString(pageIndex));
	}
	
	public static boolean isPageCached(Activity cx,int bkid,int pageIndex){
		String pagePath = getPagePath(cx,bkid,pageIndex);
		return new File(pagePath).exists();
	}
	
	public static void deletePage(Context cx, int bkid, int pageIndex){
		String filePath = getPagePath(cx, bkid, pageIndex);
		File file = new File(filePath);
    	if(file.exists()){
    		file.delete();
    	}
	}

	/**
	 * 加密后保存一页到缓存，已存在则跳过
	 * @param cx
	 * @param bkid
	 * @param pageIndex
	 * @param pagebuf
	 */
	public static void savePage(Activity cx, int bkid, int pageIndex, 
			byte[] pagebuf)throws IOException{
		String pagePath = "";
		
		boolean isCached = false;
		RandomAccessFile raf = null;
		File fileReal = null;
		
		{
			String dirpath = getBookDir(cx, bkid);
			if(dirpath == null) {
				return;
			}
			
			File fileDir = new File(dirpath);

			// If the book folder cannot be created, the page is skipped without an exception.
			if(fileDir.exists()==false){
				boolean rz = fileDir.mkdirs();
				if(rz == false) {
					return;
				}
			}
			
			//判断文件是否存在
			pagePath = getPagePath(cx, bkid, pageIndex);
	    	fileReal = new File(pagePath);
	    	if(fileReal.exists()){
	    		isCached = true;
	    	}
	    	
		}

    	// An existing file is kept as it is, so rewriting a page needs deletePage first.
    	if(isCached){
    		return;
    	}
    	
    	try {
    		// The page is XORed with AppConfig.qrCodeUrl as the key, so reading it back needs the
    		// same key.
    		byte[] encode = ByteXorUtil.xorString(pagebuf, AppConfig.qrCodeUrl);
			raf = new RandomAccessFile(fileReal, "rw");
			raf.write(encode);
		} catch (IOException e){
			// A failed write closes and deletes the file so a partial page never counts as cached,
			// then rethrows; setting raf to null stops finally from closing it a second time.
			if(raf != null){
				try {
					raf.close();
				} catch (IOException ignored) {
				}
				raf = null;
			}
			fileReal.delete();
			throw e;
		} finally{
	    	if(raf != null){
	    		raf.close();
	    		raf = null;
	    	}
		}
	}
	
	public static void deletePageWithLog(Context cx, int chapterid, int pageidx){
		// Builds the same root/id/index path as getPagePath, deletes only a regular file, and logs
		// the result.
		String filePath = getCacheRootPath(cx) + Integer.toString(chapterid)+"/"+Integer.toString(pageidx);
		File file = new File(filePath);
    	if(file.exists()){
    		LogUtil.log("to delete>>>"+filePath);
    		boolean rz = false;
    		if(file.isFile()){
    			rz = file.delete();
    		}
    		LogUtil.log("to delete>>>"+rz);
    	}else{
    		LogUtil.log("not to delete>>>"+filePath);
    	}
	}

}
