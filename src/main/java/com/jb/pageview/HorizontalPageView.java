package com.jb.pageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * 水平滑屏：上层页面与相邻页面并排一起水平滑动。
 */
public class HorizontalPageView extends PageView {

	public HorizontalPageView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (pageQueue.size() == 0) {
			drawLoading(canvas);
		} else if (scheduler.getState() == 3) {
			PageItem top = pageQueue.getFirst();
			int left = (int) top.getOffsetX();
			for (int i = 0; i < pageQueue.size() && i < 2; i++) {
				PageItem it = pageQueue.get(i);
				int x = left + i * (int) top.getWidth();
				Bitmap bmp = it.getPage().getBitmap();
				if (bmp != null) {
					canvas.drawBitmap(bmp, x, 0, paint);
				}
				drawPageAt(canvas, it.getPage(), x);
			}
		} else {
			postInvalidateSafe();
		}
	}
}
