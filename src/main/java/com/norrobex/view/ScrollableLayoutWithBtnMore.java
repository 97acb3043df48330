/*
 * Lays out a row with a horizontally scrolling strip of item views on the left and an arrow button
 * on the right. setItems fills the inner strip, and onLayout shows the button only when the items
 * plus the button are wider than the row. Clicking the button jumps the strip to its right end, or
 * back to the start if it is already there. A touch listener on the scroll view updates the arrow
 * after a drag ends at either edge, so the arrow points the way the next click will scroll.
 */
package com.norrobex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrobex.util.ScreenUtil;
import com.jb.kdbook.R;

import java.util.List;

/**
 * 具有“更多”按钮的支持内容自动横过滚动的布局
 */
public class ScrollableLayoutWithBtnMore extends LinearLayout implements View.OnClickListener {
	private HorizontalScrollView scrollView = null;
	private LinearLayout contentLayout = null;
	private ImageView moreButton = null;
	/**
	 * Gap in pixels put before every item except the first, and also added per item when onLayout
	 * estimates the content width.
	 */
	private int itemMargin = 0;

	public ScrollableLayoutWithBtnMore(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		setOrientation(HORIZONTAL);

		// Derived once from 7dp, so the pixel gap follows the screen density.
		this.itemMargin = ScreenUtil.dpToPx(getContext(), 7);

		this.scrollView = new HorizontalScrollView(getContext());
		this.scrollView.setVerticalScrollBarEnabled(false);
		this.scrollView.setHorizontalScrollBarEnabled(false);
		// Returns false so the scroll view still handles every touch itself; the listener only
		// watches for the end of a gesture.
		this.scrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int actionMask = event.getAction() & MotionEvent.ACTION_MASK;
				if (actionMask == MotionEvent.ACTION_UP || actionMask == MotionEvent.ACTION_CANCEL) {
					// Arrow state only matters when the content is wider than the viewport;
					// otherwise there is nothing to scroll.
					if (ScrollableLayoutWithBtnMore.this.scrollView.getWidth() < ScrollableLayoutWithBtnMore.this.contentLayout.getWidth()) {
						// Right edge reached (viewport width plus offset equals content width), so
						// the next click should go back left.
						if (ScrollableLayoutWithBtnMore.this.scrollView.getWidth() + ScrollableLayoutWithBtnMore.this.scrollView.getScrollX() == ScrollableLayoutWithBtnMore.this.contentLayout
								.getWidth()) {
							ScrollableLayoutWithBtnMore.this.moreButton.setImageResource(R.drawable.mb_slidemenu_left_more);
						} else if (ScrollableLayoutWithBtnMore.this.scrollView.getScrollX() == 0) {
							ScrollableLayoutWithBtnMore.this.moreButton.setImageResource(R.drawable.mb_slidemenu_right_more);
						}
					}
				}
				return false;
			}
		});
		// Zero width with weight 1 gives the scroll view all the row width the button does not
		// take.
		LayoutParams flp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		flp.weight = 1;
		addView(this.scrollView, flp);

		this.contentLayout = new LinearLayout(getContext());
		this.contentLayout.setOrientation(HORIZONTAL);
		FrameLayout.LayoutParams innerLp = new FrameLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.scrollView.addView(this.contentLayout, innerLp);

		this.moreButton = new ImageView(getContext());
		this.moreButton.setVisibility(View.VISIBLE);
		this.moreButton.setImageResource(R.drawable.mb_slidemenu_right_more);
		// Padding only on the left, to separate the arrow from the strip.
		this.moreButton.setPadding(getResources().getDimensionPixelSize(R.dimen.btn_more_padding), 0, 0, 0);
		this.moreButton.setOnClickListener(this);
		addView(this.moreButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** 当内容改变时被调用 */
	public void onContentChanged() {

	}

	@Override
	public void onClick(View v) {
		if (v == this.moreButton) {
			// Clicks do nothing unless the content overflows the viewport.
			if (this.scrollView.getWidth() < this.contentLayout.getWidth()) {
				if (this.scrollView.getWidth() + this.scrollView.getScrollX() < this.contentLayout.getWidth()) {
					this.moreButton.setImageResource(R.drawable.mb_slidemenu_left_more);
					// From offset 0 with a 300px viewport and 500px content this scrolls by 200,
					// which is the right end; HorizontalScrollView keeps the offset within its
					// scrollable range.
					this.scrollView.scrollBy(this.contentLayout.getWidth() - this.scrollView.getWidth() + this.scrollView.getScrollX(), 0);
				} else {
					this.moreButton.setImageResource(R.drawable.mb_slidemenu_right_more);
					this.scrollView.scrollTo(0, 0);
				}
			}
		}
	}

	public void setItems(List<View> items, List<LinearLayout.LayoutParams> itemParams) {
		// Replaces all items; itemParams must have at least as many entries as items, matched by
		// index.
		this.contentLayout.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			LinearLayout.LayoutParams ilp = itemParams.get(i);
			if (i > 0) {
				// Sets the margin on the caller's own params object, replacing whatever left
				// margin it had.
				ilp.leftMargin = this.itemMargin;
			}
			this.contentLayout.addView(items.get(i), ilp);
		}
		// Posting delays the hook to a later main-thread pass, after the newly added items have
		// had a chance to be laid out.
		post(new Runnable() {
			@Override
			public void run() {
				onContentChanged();
			}
		});
	}

	public View getChildView(int index) {
		// Index is into the inner strip, not this row; an index outside the strip gives null.
		return this.contentLayout.getChildAt(index);
	}

	public int getCount() {
		return this.contentLayout.getChildCount();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int itemsWidth = 0;
		for (int i = 0; i < this.contentLayout.getChildCount(); i++) {
			// Counts one gap per item, including the first. With three 100px items and a 20px gap
			// the sum is 360.
			itemsWidth += this.contentLayout.getChildAt(i).getWidth() + this.itemMargin;
		}
		// With that 360 and a 40px button, a 380px row shows the button. INVISIBLE keeps the
		// button's space, so its width is still known on the next pass.
		if (itemsWidth + this.moreButton.getWidth() > getWidth()) {
			this.moreButton.setVisibility(View.VISIBLE);
		} else {
			this.moreButton.setVisibility(View.INVISIBLE);
		}
	}
}
