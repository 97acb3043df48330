/*
 * A FrameLayout with one cursor ImageView that is one page wide, slid between pageCount slots by
 * scrolling the bar's own content. scrollToPage either jumps to the target offset or starts a
 * 300ms Scroller animation, which computeScroll then advances frame by frame. setCursor or
 * setCursorResource must run before the first measure, because onMeasure measures the cursor
 * without a null check. pageCount must be positive, since both methods divide the width by it.
 */
package com.norrobex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;

/**
 * 用于滑动导航的控件
 */
public class TabBar extends FrameLayout {
	private Scroller scroller = null;
	private ImageView cursor = null;
	private boolean scrolling = false;
	private int pageCount = 3;
	private int currentPage = 0;

	public TabBar(Context context) {
		super(context);
		this.scroller = new Scroller(context);
	}

	public TabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.scroller = new Scroller(context);
	}
	
	public void setCursorResource(int resId, int pageCount) {
		setCursor(getContext().getResources().getDrawable(resId), pageCount);
	}

	public void setCursor(Drawable bg, int pageCount) {
		// Clears the children before re-adding the same reused cursor, so the bar never holds more
		// than one child.
		removeAllViews();
		this.pageCount = pageCount;
		if (this.cursor == null) {
			this.cursor = new ImageView(getContext());
		}
		this.cursor.setBackgroundDrawable(bg);
		addView(this.cursor);
	}

	public ImageView getCursor() {
		return this.cursor;
	}

	public void scrollToPage(int page, boolean animation) {
		// Skipped only for repeat animated calls; an instant call still snaps, for example after
		// the width changes.
		if (page == this.currentPage && animation)
			return;
		// Clamps to 0..pageCount-1; with 3 pages, 5 becomes 2 and -1 becomes 0.
		page = Math.max(0, Math.min(page, this.pageCount - 1));
		int pageWidth = getWidth() / this.pageCount;
		int cx = getScrollX();
		// A negative scroll offset draws the content further right. With a 300px width and 3
		// pages, page 2 gives -200, so the cursor sits 200px from the left.
		int tx = -pageWidth * page;
		if (cx == tx)
			return;
		if (animation) {
			this.currentPage = page;
			// currentPage changes at the start, so a repeat request for the same page during the
			// animation is ignored.
			this.scroller.startScroll(cx, 0, tx - cx, 0, 300);
			invalidate();
		} else {
			this.currentPage = page;
			scrollTo(tx, 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Cursor gets exactly one page's share of the width and the full height.
		int ww = width / this.pageCount;
		int wws = MeasureSpec.makeMeasureSpec(ww, MeasureSpec.EXACTLY);
		int hs = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		this.cursor.measure(wws, hs);
	}

	@Override
	public void computeScroll() {
		if (this.scroller.computeScrollOffset()) {
			if (!this.scrolling) {
				this.scrolling = true;
			}
			scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
			// Requests another frame until the Scroller reports that it has finished.
			postInvalidate();
		} else if (this.scrolling) {
			this.scrolling = false;
		}
	}
}
