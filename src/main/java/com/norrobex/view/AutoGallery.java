/*
 * Advances a Gallery one step to the right every few seconds by sending a right D-pad key from a
 * Handler task that reposts itself. Touch-down removes the pending step, and lifting or cancelling
 * the touch schedules it again, so the gallery does not move during a gesture. Detaching from the
 * window removes the task. Flings become a single left or right key step.
 */
package com.norrobex.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class AutoGallery extends Gallery {
	
	/**
	 * 自动滚动的延迟时间
	 */
	private final int autoScrollDelay = 5000;
	Handler handler = null;
	AutoScrollTask autoScrollTask = new AutoScrollTask();
	
	

	public AutoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new Handler();
	}
	
	/**
	 * 启动自动滚动
	 */
	public void startAutoScroll() {
		// Removing the task first leaves at most one pending from this call. Repeated calls
		// restart the wait instead of adding extra steps.
		handler.removeCallbacks(autoScrollTask);
		handler.postDelayed(autoScrollTask, autoScrollDelay);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			handler.removeCallbacks(autoScrollTask);
		} else if (MotionEvent.ACTION_UP == ev.getAction() || MotionEvent.ACTION_CANCEL == ev.getAction()) {
			handler.postDelayed(autoScrollTask, autoScrollDelay);
		}
		return super.dispatchTouchEvent(ev);
	}
	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(autoScrollTask);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Only the horizontal start and end points decide the direction; velocity is ignored.
		// Gallery's own fling scrolling is not called, so the key step is the only movement.
		if(e2.getX() > e1.getX()){
			/**
			 * 手指向右滑动，切换到上一项
			 */
			this.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		}else{
			/**
			 * 手指向左滑动，切换到下一项
			 */
			this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
		return false;
	}
	
	
	class AutoScrollTask implements Runnable {

		@Override
		public void run() {
			// Reposting after each step keeps the loop running until touch-down or detach removes
			// it.
			AutoGallery.this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			handler.postDelayed(this, autoScrollDelay);
		}
		
	}

}
