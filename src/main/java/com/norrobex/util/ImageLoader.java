/*
 * Base for image loaders with three levels of cache. The first is an in-memory LruCache keyed by
 * file name. The second is a disk cache of PNG files named by the MD5 hex of the file name, inside
 * a directory the caller gives. The third is a network download. Subclasses decide the threading
 * in loadBitmapAsync, and every public loadBitmap overload routes there with the URL doubling as
 * the file name. getInstance lazily creates one shared instance. attachContext must supply a
 * Context before loadFromAssets can work. DisplayTask returns results on the main thread.
 */
package com.norrobex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.norrobex.AppConfig;
import com.norrobex.net.NetworkUtil;
import com.norrobex.net.RequestManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public abstract class ImageLoader {
	
	/**
	 * Loaders check isRecycle before each stage and again before delivery, so a recycled callback
	 * stops the remaining work.
	 */
	public static interface ImageCallback extends Recyclable
	{
		void onBitmapLoaded(final Bitmap bitmap, final String url);
	}
	/**
	 * volatile, so the unlocked null check in getInstance sees a fully constructed instance.
	 */
	private static volatile ImageLoader instance = null;
	/**
	 * An empty array that serves only as the monitor for getInstance.
	 */
	private static byte[] lock = new byte[0];
	
	protected Context context = null;
	/**
	 * Bound to the main looper, so a posted DisplayTask runs on the UI thread whichever thread
	 * posts it.
	 */
	protected Handler mainHandler = new Handler(Looper.getMainLooper());
	
	private String baseUrl = "";
	
	/**
	 * sizeOf is not overridden here, so the limit of 100 counts entries, not bytes: at most 100
	 * bitmaps of any size, with the least recently used evicted first.
	 */
	public LruCache<String,Bitmap> memoryCache = new LruCache<String, Bitmap>(100);
	public static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	static{
		// RGB_565 takes 2 bytes per pixel and has no alpha, half the memory of ARGB_8888.
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		decodeOptions.inPurgeable=true;  
		decodeOptions.inInputShareable=true;
	}
	
	public void attachContext(Context context)
	{
		// Keeps the application context rather than the caller's context.
		this.context = context.getApplicationContext();
	}
	
	
	protected class DisplayTask implements Runnable{
		private Bitmap bitmap = null;
		private ImageCallback callback = null;
		private String url = null;
		DisplayTask(Bitmap bp,ImageCallback callback,String url)
		{
			bitmap = bp;
			this.callback = callback;
			this.url = url;
		}
		
		@Override
		public void run() {
			// bitmap is null when every source failed, so the callback must handle null.
			callback.onBitmapLoaded(bitmap, url);
		}
	}
	
	protected ImageLoader()
	{
		baseUrl =  AppConfig.serverHost+"/book60/auto?funid=26&pver=5";
	}
	
	public static ImageLoader getInstance()
	{
		// Double-checked locking. The outer check skips the lock once the instance exists, and the
		// inner check stops two threads that both passed the outer check from creating two
		// instances.
		if(instance == null)
		{
			synchronized (lock) {
				if(instance == null)
				{
					instance = new AsyncImageManager();
				}
			}
		}
		return instance;
	}
	
	public Bitmap getFromMemory(String fileName)
	{
		Bitmap result = null;
		if(!TextUtils.isEmpty(fileName))
		{
			Bitmap temp = memoryCache.get(fileName);
			// A recycled bitmap counts as a miss, since drawing a recycled bitmap throws.
			if(temp != null && !temp.isRecycled())
			{
				result = temp;
			}
		}
		return result;
	}
	
	/**
	 * 加载图片
	 * 
	 * @param dir			: 缓存目录
	 * @param imageUrl		: 图片Url地址
	 * @param callback		: 回调接口
	 * @param useMemery		: 是否使用内存缓存
	 * @param reload		: 是否更新缓存
	 * @return 				: 同步返回Bitmap,内部策略决定返回空
	 */
	public Bitmap loadBitmap(String dir,String imageUrl,ImageCallback callback,boolean useMemery,boolean reload)
	{
		//imageUrl同时作为文件名
		return loadBitmapAsync(dir,imageUrl,imageUrl,callback,useMemery,reload);
	}
	
	/**
	 * 由子类实现
	 * 
	 * @param dir			: 缓存目录
	 * @param imageUrl		: 图片Url地址
	 * @param fileName		: 文件名
	 * @param callback		: 回调地址
	 * @param useMemery		: 是否使用内存缓存
	 * @param reload		: 是否更新缓存
	 * @return 				: 同步返回Bitmap,内部策略决定
	 */
	protected abstract Bitmap loadBitmapAsync(String dir,
			String imageUrl,String fileName,ImageCallback callback,boolean useMemery,boolean reload);
	
	/**
	 * 供外界使用 ,图片获取
	 * 
	 * @param dir			: 缓存目录
	 * @param imageUrl		: 图片Url地址
	 * @param callback		: 回调接口
	 * @return 				: 同步返回Bitmap,内部策略决定返回空
	 */
	public Bitmap loadBitmap(String dir,String imageUrl,ImageCallback callback)
	{
		//imageUrl同时作为文件名
		return loadBitmap(dir,imageUrl,callback,true,false);
	}
	
	/**
	 * 使用内存缓存的图片获取
	 * 
	 * @param dir			: 缓存目录
	 * @param imageUrl		: 图片Url地址
	 * @param callback		: 回调接口
	 * @param reload		: 是否更新缓存
	 * @return 				: 同步返回Bitmap,内部策略决定返回空
	 */
	public Bitmap loadBitmap(String dir,String imageUrl,ImageCallback callback,boolean reload)
	{
		// Same as the five-argument loadBitmap with useMemery fixed at true.
		return loadBitmapAsync(dir,imageUrl,imageUrl,callback,true,reload);
	}
	
	/**
	 * 判断当前文件是否存在于SD卡中
	 */
	public boolean existsOnDisk(String dir,String fileName)
	{
		boolean result = false;
		// Returns false whenever external storage is not mounted, even if the file is there.
		boolean usable = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (usable) {
			String md5Name = Md5Util.getInstance().md5Hex(fileName);
			// dir is joined to the name directly, so it must end with a path separator.
			File file = new File(dir + md5Name);
			result = file.exists();
		} 
		
		return result;
	}
	
	/**
	 * 从磁盘加载图片
	 */
	public Bitmap loadFromDisk(String dir,String fileName)
	{
		Bitmap result = null;
		String tempImgName = Md5Util.getInstance().md5Hex(fileName);
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File dirsFile = new File(dir);
				// A missing directory is created and null is returned, since no cached file can be
				// in it yet.
				if (!dirsFile.exists()) {
					dirsFile.mkdirs();
				} else {
					String destName = dir + tempImgName;
					 
					File file = new File(destName);
					if (file.exists() ) {
						result = BitmapFactory.decodeFile(destName,
								decodeOptions);
					}
				}
			}
		} catch (OutOfMemoryError outOfMemoryError) {
			System.gc();
		} catch (Exception ne) {
			ne.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 从assets里面获取原图
	 * 
	 * @param fileName   :assets里面的fileName
	 */
	public Bitmap loadFromAssets(String fileName)
	{
		Bitmap result = getFromMemory(fileName);
		if(result == null)
		{
			try {
				// context stays null until attachContext is called. A memory hit on the asset name
				// skips decoding altogether.
				InputStream input = context.getResources()
						.getAssets()
						.open(fileName);
				result = BitmapFactory.decodeStream(input, null, decodeOptions);
				input.close();
				memoryCache.put(fileName, result);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 同步从服务器加载图片数据
	 */
	protected Bitmap downloadBitmap(String imageUrl, String tempImgName) {
		Bitmap bitmap = null;
		int type = NetworkUtil.getNetworkType(RequestManager.getInstance().getContext());
		// Downloads only when there is a network (type not -1) and either imageDownloadMode is 1
		// or the network type is 2. Otherwise it returns null without connecting.
		if (type != -1 && (AppConfig.imageDownloadMode == 1 || type == 2)) {
			HttpURLConnection conn = null;
	
			InputStream stream = null;
			try {
				conn = openConnection(imageUrl);
				if (conn != null) {
					stream = conn.getInputStream();
					NetLogger.getInstance().write("request",imageUrl);
					// If the URL differs from the cache name, the body is a packed record: an int,
					// an icon count and, when the count is positive, a UTF string, an int byte
					// length and then that many image bytes. Only that one icon is decoded. If the
					// two match, the body is decoded as a plain image.
					if(!imageUrl.equals(tempImgName)){
						DataInputStream dataInputStream = new DataInputStream(stream);
						int head = dataInputStream.readInt();
						int iconNum = dataInputStream.readInt();
						if(iconNum > 0){
							dataInputStream.readUTF();
							int iconSize = dataInputStream.readInt();// iconSize
							byte[] data = readBytes(dataInputStream, iconSize);
							bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
						}
					}else{
						if (stream != null) {
							bitmap = BitmapFactory.decodeStream(stream, null, decodeOptions);
						}
					}
				}
			} catch (OutOfMemoryError e) {
				System.gc();
			} catch (SocketTimeoutException e) {
				NetLogger.getInstance().write("超时图片",imageUrl);
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The stream and the connection are closed on every path, including after
				// OutOfMemoryError.
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null)
					conn.disconnect();
			}
		}
		return bitmap;
	}
	
	/**
	 * Static, so it can be called without an instance. It does nothing for a null bitmap or
	 * unmounted storage, and creates dir when needed.
	 */
	public static void saveToDisk(String dir,String imageUrl,Bitmap bitmap)
	{
		String tempImgName = Md5Util.getInstance().md5Hex(imageUrl);
		try {
			if (bitmap != null&&Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				//先判断文件夹是否存在,创建
				//不存在则先创建
				File file = new File(dir);
				if(!file.exists()){
					file.mkdirs();
				}
				
				File readImg = new File(dir + tempImgName);
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(readImg);
					// PNG is lossless, so the value 50 does not lower the image quality.
					bitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
					out.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (OutOfMemoryError outOfMemoryError) {
			System.gc();
		} catch (Exception ne) {
			ne.printStackTrace();
		}
	}

	/**
	 * Reads exactly size bytes in chunks of at most 8192, because a single read may return fewer.
	 * Example: size 20000 with full reads takes 8192, then 8192, then 3616. A negative size throws
	 * IOException and an early end of stream throws EOFException. The starting capacity is capped
	 * at 8192, so a large declared size is not allocated up front.
	 */
	private static byte[] readBytes(DataInputStream in, int size) throws IOException {
		if (size < 0) {
			throw new IOException("Invalid size: " + size);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, 8192));
		byte[] buffer = new byte[8192];
		int remaining = size;
		while (remaining > 0) {
			int n = in.read(buffer, 0, Math.min(buffer.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(buffer, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	private HttpURLConnection openConnection(String url) throws Exception{
		HttpURLConnection conn = null;
		URL imageUrl = new URL(url);
		int type = NetworkUtil.getNetworkType(context);
		// Returns null when the network type is negative, and downloadBitmap then treats that as
		// no download.
		if (type >= 0) {
			conn = (HttpURLConnection) imageUrl.openConnection();
		}
		if (conn != null){
			// 20-second connect and read timeouts. A timeout reaches downloadBitmap as
			// SocketTimeoutException and is logged there.
			conn.setConnectTimeout(1000 * 20);
			conn.setReadTimeout(1000 * 20);
		}
		return conn;
	}

	/**
	 * Runs the memory, disk and network chain on the calling thread, so it must not run on the
	 * main thread whenever a download can happen.
	 */
	public void loadAndDisplay(String dir, String imageUrl, String fileName, ImageCallback callback ,boolean useMemery) {
		Bitmap bitmap = getFromMemory(fileName);
		if (bitmap == null&&(callback == null || !callback.isRecycle())) {
			bitmap = loadFromDisk(dir, fileName);
		}
		if(bitmap == null && imageUrl != null && (callback == null || !callback.isRecycle()))
		{
			bitmap = downloadBitmap(imageUrl, fileName);
			if (bitmap != null) {
				saveToDisk(dir, fileName, bitmap);
			}
		}
		if(callback != null && !callback.isRecycle())
		{
			if(useMemery && bitmap != null)
			{
				memoryCache.put(fileName, bitmap);
			}
			DisplayTask displayTask = new DisplayTask(bitmap,callback,fileName);
			mainHandler.post(displayTask);
		}
		else{
			// When no live callback will show the bitmap, it is recycled to free memory. The
			// exception is a bitmap that is the same object held in the memory cache, which may
			// still be drawn elsewhere.
			if(bitmap != null && bitmap != getFromMemory(fileName))
			{
				bitmap.recycle();
			}
		}
	}
	
	public abstract Bitmap loadImage(String dir, String fileStr, ImageCallback callback);
	
	public abstract void release();
}
