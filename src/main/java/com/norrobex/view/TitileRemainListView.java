/*
 * A ListViewExt with an extra title view, inflated by setTitleViewLayout, that stays fixed at the
 * top-left padding corner while the rows scroll. The title is never added as a child. Instead it
 * is measured in onMeasure, placed in onLayout and drawn after the rows in dispatchDraw, so it
 * covers the first rows.
 */
package com.norrobex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

public class TitileRemainListView extends ListViewExt {
	private View titleView;
	
	public TitileRemainListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TitileRemainListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (titleView != null) {
			// Measured against the list's own specs, using the LayoutParams it got from inflation.
			measureChild(titleView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (titleView != null) {
			titleView.layout(getPaddingLeft(),getPaddingTop(),titleView.getMeasuredWidth()+getPaddingLeft(),titleView.getMeasuredHeight()+getPaddingTop());
		}
	}
	
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (titleView != null) {
			// Drawn after the rows so that it paints on top of them.
			drawChild(canvas, titleView, getDrawingTime());
		}
	}

	public void setTitleViewLayout(int layoutResId) {
		// Passing this as the parent gives the root its layout params without attaching it. No
		// layout is requested here, so the title appears on the next measure and layout pass.
		titleView = LayoutInflater.from(getContext()).inflate(layoutResId, 
				this, false);
	}
	
	public View getTitle() {
		return titleView;
	}

	
	
}
