/*
 * Clips its image to a rounded rectangle inside the padding before the normal ImageView drawing
 * runs, with a corner radius of 5 dp on each axis.
 */
package com.norrobex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {
	private Path clipPath = new Path();
	private RectF rect = new RectF();
	private int radiusX = 5;
	private int radiusY = 5;

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRadius(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initRadius(context, attrs);
	}
	
	private void initRadius(Context context, AttributeSet attrs){
		float density = context.getResources().getDisplayMetrics().density;
		// The compound assignment scales the int fields and truncates the result: at density 1.5,
		// 5 becomes 7, not 7.5.
		radiusX *= density;
		radiusY *= density;
	}

	@Override
	public void onDraw(Canvas canvas) {
		try {
			// if clipping fails, the image is drawn unclipped
			clipPath.reset();
			// The clip rectangle leaves out the padding, so the rounded corners follow the content
			// area rather than the view bounds.
			rect.set(this.getPaddingLeft(), this.getPaddingTop(), this.getWidth() - this.getPaddingRight(), this.getHeight() - this.getPaddingBottom());
			clipPath.addRoundRect(rect, radiusX, radiusY, Path.Direction.CCW);
			canvas.clipPath(clipPath);
		} catch (Exception e) {

		}
		super.onDraw(canvas);
	}

}
