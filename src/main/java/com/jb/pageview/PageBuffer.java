/*
 * Wraps one screen-sized RGB_565 bitmap, its canvas and an anti-aliased paint, all created lazily.
 * prepare drops a bitmap whose size no longer matches MeasureTool's screen, so the next getBitmap
 * rebuilds it; release frees the bitmap.
 */
package com.jb.pageview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 渲染缓冲区
 * 
 */
public class PageBuffer {

	private Bitmap bitmap = null;
	
	private Canvas canvas = null;
	
	private Paint paint = null;
	
	public PageBuffer() {
		
	}
	
	public Bitmap getBitmap() {
		if(bitmap == null) {
			MeasureTool mt = MeasureTool.getInstance();
			int height = mt.getScreenHeight();
			int width = mt.getScreenWidth();
			// On any allocation failure, OutOfMemoryError included, it requests a garbage
			// collection and retries once; if that also fails, the method returns null.
			try{
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			}catch (Throwable e) {
				System.gc();
				try{
					bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				}catch (Throwable throwable) {
					System.gc();
				}
			}
		}
		
		return bitmap;
	}
	
	public Canvas getCanvas() {
		if(canvas == null) {
			if(getBitmap() != null) {
				canvas = new Canvas(bitmap);
			} else {
				// Used when allocation failed; this canvas has no backing bitmap.
				canvas = new Canvas();
			}
		}
		return canvas;
	}
	
	public Paint getPaint() {
		return this.paint;
	}
	
	public void prepare() {
		if(this.paint == null) {
			this.paint = new Paint();
			paint.setAntiAlias(true);
		}
		
		MeasureTool mt = MeasureTool.getInstance();
		int height = mt.getScreenHeight();
		int width = mt.getScreenWidth();
		
		if(bitmap != null && (bitmap.getHeight() != height || bitmap.getWidth() != width)) {
			if(bitmap != null) {
				canvas = null;
				bitmap.recycle();;
				bitmap = null;
			}
		}
		
	}
	
	public void release() {
		if(bitmap != null) {
			// The canvas is dropped along with the bitmap it draws into; the paint is kept for
			// reuse.
			canvas = null;
			bitmap.recycle();;
			bitmap = null;
		}
	}
}
