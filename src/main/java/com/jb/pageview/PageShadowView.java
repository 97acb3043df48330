/*
 * Draws the cover-style page turn: the second queued page lies still at x 0 and the first page is
 * drawn over it shifted by its horizontal offset, then a shadow drawable sits just right of the
 * first page's right edge for the full page height. Drawing happens only while the scheduler
 * reports state 3; any other state posts message 4, which empties the queue so the next draw shows
 * the loading text.
 */
package com.jb.pageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 
 * 覆盖式翻页，在上层页面边缘绘制阴影
 */
public class PageShadowView extends PageView {

	protected Drawable pageShadow = null;

	public PageShadowView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long t=System.currentTimeMillis();
		if (pageQueue.size() == 0)
		{
			drawLoading(canvas);
		}
		else if (scheduler.getState() == 3) {
			if (pageQueue.size()>1) {
				PageItem it = pageQueue.get(1);
				Bitmap bmp = it.getPage().getBitmap();
				if (bmp == null)
					bmp = it.getPage().getBitmap();

				if (bmp != null) {
					canvas.drawBitmap(it.getPage().getBitmap(), 0, 0, paint);
				}
				drawPageAt(canvas, it.getPage(), 0);

			}
			if (pageQueue.size()>0) {
				PageItem it = pageQueue.getFirst();

				if (it.getPage().getBitmap() != null)
					canvas.drawBitmap(it.getPage().getBitmap(), it.getOffsetX(), 0, paint);

				drawPageAt(canvas, it.getPage(),(int)  it.getOffsetX());

			}
			if (pageQueue.size() > 1&&pageShadow != null) {
				PageItem pi = pageQueue.getFirst();
				// copyBounds gives a separate Rect, so the drawable's bounds change only when the
				// edited copy is set back.
				Rect rc = pageShadow.copyBounds();
				rc.left = (int) pi.getRightEdge();
				rc.right = rc.left + pageShadow.getIntrinsicWidth();
				rc.top = 0;
				rc.bottom = (int) pi.getHeight();
				pageShadow.setBounds(rc);
				pageShadow.draw(canvas);
			}
		}else if( scheduler.getState() != 3){
			postInvalidateSafe();
		}
	}

	/**
	 * 设置阴影
	 * @param shadow
	 */
	public void setPageShadow(Drawable shadow) {
		this.pageShadow = shadow;
	}

}
