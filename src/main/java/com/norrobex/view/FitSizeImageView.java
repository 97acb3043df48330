/*
 * Each call to setImageBitmap sets the layout height so the bitmap keeps its aspect ratio across
 * the screen width, minus this view's margins and padding. Only bitmaps set through setImageBitmap
 * cause resizing.
 */
package com.norrobex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norrobex.util.ScreenUtil;

public class FitSizeImageView extends ImageView {
	private Bitmap image = null;
	
	public FitSizeImageView(Context context) {
		super(context);
	}

	public FitSizeImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FitSizeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void adjustHeight() {
		// The view must already have margin-type layout params, or this cast fails.
		ViewGroup.MarginLayoutParams llp = (ViewGroup.MarginLayoutParams) getLayoutParams();
		int left = llp.leftMargin + getPaddingLeft();
		int right = llp.rightMargin + getPaddingRight();
		// Example: a screen 1080 wide with margins and padding totalling 40 gives width 1040. A
		// 520x260 bitmap then gives rate 2 and height 520.
		int width = (int) ScreenUtil.screenWidth - left - right;
		
		if (width > 0) {
			float rate = width / (float) image.getWidth();
			int adjH = (int) (image.getHeight() * rate);
			llp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			llp.height = adjH;
			
			setLayoutParams(llp);
		}
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		image = bitmap;
		
		adjustHeight();
	}

}
