/*
 * Lays out one calendar week as seven equal columns, placing each child in the slot given by its
 * index. Header rows keep the height spec from the parent, while other rows size their cells from
 * the column width plus 5dp.
 */
package com.norrobex.sign;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.norrobex.util.ScreenUtil;

public class CalendarRowView extends ViewGroup {

	private boolean headerRow;
	private int cellWidth;

	public CalendarRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, LayoutParams params) {
		// Cells are made non-clickable as they are added.
		child.setClickable(false);
		super.addView(child, index, params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		cellWidth = width / 7;
		int measureSpecCell =
			MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
		// non-header rows get the cell spec plus 5dp as height spec
		if (!headerRow) {
			// Adds pixels directly to an EXACTLY spec, which raises its size: a 102-pixel cell
			// with 5dp at density 2 gives an exact height of 112.
			heightMeasureSpec = measureSpecCell + ScreenUtil.dpToPx(getContext(), 5.0F);
		}
		int measuredHeight = 0;
		for (int i = 0; i < this.getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(measureSpecCell, heightMeasureSpec);
			// The row height is the tallest child's height.
			if (child.getMeasuredHeight() > measuredHeight) {
				measuredHeight = child.getMeasuredHeight();
			}
		}
		int totalHeight = measuredHeight + getPaddingTop() + getPaddingBottom();
		int totalWidth = getPaddingLeft() + width + getPaddingRight();
		setMeasuredDimension(totalWidth, totalHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < this.getChildCount(); i++) {
			View child = getChildAt(i);
			// Uses cellWidth from the last onMeasure and ignores padding; a child at index 7 or
			// beyond lands outside the measured width.
			child.layout(i * cellWidth, 0, (i + 1) * cellWidth, 0 + height);
		}
	}

	public void setIsHeaderRow(boolean isHeaderRow) {
		this.headerRow = isHeaderRow;
	}
}
