/*
 * An ImageLoader that returns memory-cache hits at once and queues every other load on one
 * background thread, so loads run one at a time in the order they were submitted. loadBitmapAsync
 * falls back from memory to the disk cache and then to a download, and saves anything downloaded
 * to disk. loadImage falls back from disk to taking the cover from a local book file. Results
 * reach the callback on the main thread through DisplayTask, and only while the callback is not
 * recycled.
 */
package com.norrobex.util;

import android.graphics.Bitmap;

import com.jb.bookmark.Book;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader extends ImageLoader{

	private ExecutorService executor = Executors.newFixedThreadPool(1);
	
	@Override
	protected Bitmap loadBitmapAsync(final String dir, final String imageUrl,
			final String fileName, final ImageCallback callback,
			final boolean useMemery, final boolean reload) {
		// A memory hit is returned right away and the callback is never called. Otherwise this
		// returns null and the result arrives only through the callback.
		Bitmap bitmap =  getFromMemory(fileName);
		if(bitmap == null)
		{
			Runnable run = new Runnable() {
				
				@Override
				public void run() {
					
					// Checked again because a task queued earlier may have cached the same file
					// since this one was scheduled.
					Bitmap bitmap = getFromMemory(fileName);
					
					String destUrl = imageUrl;
					// Each stage is skipped once the callback reports it is recycled, so work for
					// a view that no longer wants the image stops early.
					if(bitmap == null && (callback == null || !callback.isRecycle()))
					{
						//cache not exists
						bitmap = loadFromDisk(dir, fileName);

						if(bitmap == null && imageUrl != null && (callback == null || !callback.isRecycle()))
						{
							bitmap = downloadBitmap(destUrl, fileName);
							
							if (bitmap != null) {
								saveToDisk(dir, fileName, bitmap);
							}
							
						}
					}
					
					//通知UI显示
					if(callback != null && !callback.isRecycle())
					{
						if(useMemery && bitmap != null)
						{
					        //put in memery
							memoryCache.put(fileName, bitmap);
						}
						DisplayTask displayTask = new DisplayTask(bitmap,callback,fileName);
					    mainHandler.post(displayTask);
					}
					
				}
				
			};
			
			executor.execute(run);
		}
		return bitmap;
	}

	@Override
	public void release() {

	}

	@Override
	public Bitmap loadImage(final String dir, final String fileStr,
			final ImageCallback callback) {
		// A path whose format is 2 returns null at once, with no callback.
		final int format = Book.getFormatFromPath(fileStr);
		if (format == 2) {
			return null;
		}
		
		Bitmap bitmap = getFromMemory(fileStr);
		if(bitmap == null)
		{
			Runnable run = new Runnable() {
				
				@Override
				public void run() {
					Bitmap bitmap = loadFromDisk(dir, fileStr);
					if(bitmap == null)
					{
						// The cover comes from the book file itself and is then saved in the disk
						// cache under the MD5 name of the path.
						Book book = Book.createBook(0, format, fileStr);
						if(book == null)
						{
							return;
						}
						bitmap = book.getCover();
						// When the book has no cover, the task ends without calling the callback.
						if(bitmap == null)
						{
							book.close();
							book.open();
							return;
						}
						
						saveToDisk(dir, fileStr, bitmap);
					}
					
					//通知UI显示
					if(callback != null && !callback.isRecycle())
					{
				        //put in memery
						memoryCache.put(fileStr, bitmap);
						DisplayTask displayTask = new DisplayTask(bitmap,callback,fileStr);
					    mainHandler.post(displayTask);
					}
				}
				
			};
			
			executor.execute(run);
		}
		
		
		return bitmap;
	}

}
