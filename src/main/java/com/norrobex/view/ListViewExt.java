/*
 * ListView that watches for an upward fling and reports when the most recently added footer is
 * fully on screen. Every touch event feeds a velocity tracker before normal ListView handling; on
 * ACTION_UP the vertical speed, capped at the system maximum, decides whether the edge listener is
 * called with the value 2.
 */
package com.norrobex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class ListViewExt extends ListView {

	private OnEdgeListener edgeListener;

	public ListViewExt(Context context) {
		this(context, null);
		initMaxFlingVelocity();
	}

	public ListViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMaxFlingVelocity();
	}

	public ListViewExt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initMaxFlingVelocity();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// Created on first touch and reused for later events.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}

		velocityTracker.addMovement(ev);

		// Exact comparison, so only a plain ACTION_UP is checked; pointer-up events do not trigger
		// it.
		if (ev.getAction() == MotionEvent.ACTION_UP) {

			final VelocityTracker veloTracker = velocityTracker;
			// Pixels per second, clamped to the system maximum fling speed.
			veloTracker.computeCurrentVelocity(1000, maxFlingVelocity);

			int yVelocity = (int) veloTracker.getYVelocity();

			// Negative Y velocity means the finger moved up, scrolling toward the end of the list.
			if (yVelocity < 0 && footerView != null) {

				// 向上滑动且底部视图已完全显示
				if (footerView.getBottom() <= getHeight()) {
					notifyEdgeReached(2);
				}

			}

		}

		// The check runs before the list handles the event, and the event is always passed on.
		return super.onTouchEvent(ev);
	}

	private void notifyEdgeReached(int edge) {
		if (edgeListener != null)
			edgeListener.onEdgeReached(edge);
	}

	private View footerView;

	@Override
	public void addFooterView(View v) {
		super.addFooterView(v);
		// Only the most recently added footer is tracked.
		footerView = v;
	}

	public void setOnEdgeListener(OnEdgeListener listener) {
		edgeListener = listener;
	}

	private void initMaxFlingVelocity() {
		maxFlingVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
	}

	private VelocityTracker velocityTracker;
	private int maxFlingVelocity;

	public interface OnEdgeListener {
		public void onEdgeReached(int edgeType);
	}
};
