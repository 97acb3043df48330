/*
 * Flows its children left to right, wrapping to a new row when the next child, margins included,
 * would pass the width, and stops placing children once the row limit is reached. onMeasure sizes
 * the view from the rows it would fill; onLayout rebuilds the rows into the shared rows,
 * rowHeights and currentRow lists and then positions each child at running left and top offsets.
 * Rows have no spacing beyond child margins, and each row is as tall as its tallest child plus
 * vertical margins. Children beyond the row limit are not positioned in that pass.
 */
package com.norrobex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

public class LabelWrapLayout extends ViewGroup {
	
	// 标签帮助类
	// 可以设定最大行数，如果指定标签行数超过最大行数，直接隐藏超出的标签
	// 行间距和列间距由为0

	private int maxLines = Integer.MAX_VALUE;			/*默认行数无限*/
	/**
	 * Rebuilt on every onLayout; holds the row grouping from the most recent layout.
	 */
	private List<List<View>> rows = new ArrayList<List<View>>();
	/**
	 * Height of the row at the same index in rows.
	 */
	private List<Integer> rowHeights = new ArrayList<Integer>();
	/**
	 * Row being filled during onLayout; a fresh list is created for each row, since the finished
	 * one stays in rows.
	 */
	private List<View> currentRow = new ArrayList<View>();
	/**
	 * When true, readAttributes forces maxLines to 1.
	 */
	protected boolean singleLine = false;

	/**
	 * Without attributes the row limit stays unlimited.
	 */
	public LabelWrapLayout(Context context) {
		super(context);
	}

	public LabelWrapLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public LabelWrapLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(context, attrs);
	}

	/**
	 * 识别定制属性，仅两个maxLines和singleLine
	 */
	protected void readAttributes(Context context, AttributeSet attrs) {

		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.LabelWrapLayout);
		
		// Index 1 of the styleable array is read as the row limit; a negative value means
		// unlimited.
		this.maxLines = arr.getInt(1, maxLines);
		if(this.maxLines < 0) {
			this.maxLines = Integer.MAX_VALUE;
		}
		
		// Index 0 is the single-line flag, which overrides any row limit.
		this.singleLine = arr.getBoolean(0, this.singleLine);
		if(this.singleLine) {
			this.maxLines = 1;
		}
		
		// Returns the typed array to the pool; it must not be used after this.
		arr.recycle();
	}
	
	/**
	 * 保证LayoutParams不为null，防止空指针异常
	 */
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Children inflated from XML get MarginLayoutParams, so the margin reads in measure and
		// layout see their real values.
		return new MarginLayoutParams(getContext(), attrs);
	}

	/**
	 * 支持定制显示行数
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		int width = 0;
		int height = 0;
		int rowWidth = 0;
		int rowHeight = 0;
		int line = 1;

		int childCount = this.getChildCount();
		for (int i = 0; i < childCount; ++i) {

			int leftMargin = 0;
			int topMargin = 0;
			int rightMargin = 0;
			int bottomMargin = 0;

			View child = this.getChildAt(i);
			// A GONE child adds no width, but if it is the last one the open row must be closed
			// here, because the closing step at the loop end is skipped.
			if (child.getVisibility() == GONE) {
				if (i == (childCount - 1)) {
					width = Math.max(width, rowWidth);
					height += rowHeight;
				}
				continue;
			}
			// Children are measured with this view's specs, so a single child may be as wide as a
			// whole row.
			this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
			if (child.getLayoutParams() != null && child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
				MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
				leftMargin = lp.leftMargin;
				rightMargin = lp.rightMargin;
				topMargin = lp.topMargin;
				bottomMargin = lp.bottomMargin;
			}
			int childWidth = leftMargin + child.getMeasuredWidth() + rightMargin;
			int childHeight = topMargin + child.getMeasuredHeight() + bottomMargin;
			// Example: width 300 with a row holding 120 and 100, a 90-wide child gives 310, so it
			// starts a new row of width 90.
			if ((rowWidth + childWidth) <= widthSize) {
				rowWidth += childWidth;
				rowHeight = Math.max(rowHeight, childHeight);
			} else {
				// At the row limit the open row is closed and measuring stops, so later children
				// are not measured in this pass.
				if(line >= this.maxLines) {
					width = Math.max(width, rowWidth);
					height += rowHeight;
					break;
				}

				width = Math.max(width, rowWidth);
				rowWidth = childWidth;
				height += rowHeight;
				rowHeight = childHeight;
				++line;
			}
			// The last child closes the open row; without this its height would not be counted.
			if (i == (childCount - 1)) {
				width = Math.max(width, rowWidth);
				height += rowHeight;
			}
		}

		// EXACTLY specs replace the computed size; other modes keep the content size as computed.
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		}
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		}

		this.setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The row lists are shared fields, so they are emptied before regrouping.
		rows.clear();
		rowHeights.clear();
		int width = this.getWidth();
		currentRow.clear();
		int rowWidth = 0;
		int rowHeight = 0;
		int line = 1;

		int childCount = this.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			View child = this.getChildAt(i);
			// Uses the sizes from onMeasure; GONE children are grouped into rows here and skipped
			// only when positioned.
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();

			int leftMargin = 0;
			int topMargin = 0;
			int rightMargin = 0;
			int bottomMargin = 0;

			if (child.getLayoutParams() != null && child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
				MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
				leftMargin = lp.leftMargin;
				rightMargin = lp.rightMargin;
				topMargin = lp.topMargin;
				bottomMargin = lp.bottomMargin;
			}

			// Same wrap test as onMeasure, checked against the laid-out width.
			if ((rowWidth + childWidth + leftMargin + rightMargin) > width) {
				
				// At the row limit the loop stops, so this child and all later ones are left out
				// of rows and not positioned.
				if(line >= this.maxLines) {
					break;
				}

				// Closes the finished row before starting the next one.
				rowHeights.add(rowHeight);
				rows.add(currentRow);
				currentRow = new ArrayList<View>();
				rowWidth = 0;
				rowHeight = 0;
				++line;
			}
			
			rowWidth += childWidth + leftMargin + rightMargin;
			rowHeight = Math.max(rowHeight, (childHeight + topMargin + bottomMargin));
			currentRow.add(child);
		}

		// The row still open after the loop is always added, even when empty; with no children
		// there is one empty row of height 0.
		rowHeights.add(rowHeight);
		rows.add(currentRow);

		int top = 0;
		// Each row starts at the left edge; children move right by their margin-inclusive width,
		// and rows stack by their recorded heights.
		for (int i = 0; i < rows.size(); i++) {
			int left = 0;
			// Reuses the currentRow field as the loop variable; it is cleared again at the start
			// of the next layout.
			currentRow = rows.get(i);
			rowHeight = rowHeights.get(i);
			for (int j = 0; j < currentRow.size(); j++) {

				int leftMargin = 0;
				int topMargin = 0;
				int rightMargin = 0;

				View child = currentRow.get(j);

				if (child.getVisibility() == GONE) {
					continue;
				}
				if (child.getLayoutParams() != null && child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
					MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
					leftMargin = lp.leftMargin;
					rightMargin = lp.rightMargin;
					topMargin = lp.topMargin;
				}
				// The bottom margin only affects the row height, not the child's own box.
				child.layout(left + leftMargin, top + topMargin, left + leftMargin + child.getMeasuredWidth(), top + topMargin + child.getMeasuredHeight());
				left += leftMargin + child.getMeasuredWidth() + rightMargin;
			
			}
			top += rowHeight;
		}
	}
}
