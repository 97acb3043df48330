/*
 * Stacks calendar rows vertically as a seven-column grid: each row gets a width that is a whole
 * multiple of seven cells, and the first row is marked as the header. Measurement is cached by
 * width, and setNumRows clears the cache when the row count changes.
 */
package com.norrobex.sign;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class CalendarGridView extends LinearLayout {

	private int numRows;
	private int measuredWidthCache;

	public CalendarGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// The first child is cast to CalendarRowView, so it must be one or the add fails.
		if (getChildCount() == 0) {// first row is header.
			CalendarRowView rowView = (CalendarRowView) child;
			rowView.setIsHeaderRow(true);
		}
		super.addView(child, index, params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);

		// With an unchanged width, the last measured size is reused without measuring children.
		// The cache starts at 0, so a zero width also takes this path.
		if (measuredWidthCache == width) {
			// We don't need to re-calculate dimension
			setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
			return;
		} else {
			measuredWidthCache = width;
		}

		// Integer division trims the width to whole cells: 720 gives cellSize 102 and
		// calculatedWidth 714, reported as 716 with the extra 2.
		int cellSize = width / 7;
		int calculatedWidth = 7 * cellSize;
		int measuredHeight = 0;

		int widthMeasureSpecCell =
			MeasureSpec.makeMeasureSpec(calculatedWidth, MeasureSpec.EXACTLY);
		int heightMeasureSpecCell =
			MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.VISIBLE) {
				continue;
			}
			// The header row may be at most one cell tall, and other rows get exactly one cell
			// height, though CalendarRowView replaces that height spec for non-header rows.
			if (i == 0) {
				measureChild(child, widthMeasureSpecCell, MeasureSpec.makeMeasureSpec(
					cellSize, MeasureSpec.AT_MOST));
			} else {
				measureChild(child, widthMeasureSpecCell, heightMeasureSpecCell);
			}
			measuredHeight += child.getMeasuredHeight();
		}

		setMeasuredDimension(calculatedWidth+2, measuredHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int currentTop = 0;
		// Rows are placed one under another by measured height, with no gaps.
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int measuredHeight = child.getMeasuredHeight();
			child.layout(l, currentTop, r, currentTop + measuredHeight);
			currentTop += measuredHeight;
		}
	}

	public void setNumRows(int numRows) {
		if (this.numRows != numRows) {
			// force measuring our children.
			measuredWidthCache = 0;
		}
		this.numRows = numRows;
	}

	public int getNumRows() {
		return numRows;
	}
}
