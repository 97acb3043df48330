/*
 * Abstract View for the auto-read progress indicator. Every setter and showPauseIcon is an empty
 * default, so AutoReadController can drive any subclass, and each subclass overrides only what it
 * draws.
 */
package com.jb.autoread;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class AutoReadBar extends View {

	public AutoReadBar(Context context) {
		super(context);
	}

	public AutoReadBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AutoReadBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
	}

	public void setProgressColors(int fillColor, int progressColor) {
	}

	public void setLineSize(int lineSize) {
	}

	public void setProgress(int progress) {
	}

	public void setGravity(Gravity gravity) {
	}

	public void setSize(int size) {
	}

	public void showPauseIcon() {
	}

	/**
	 * The controller stores these nine positions as 1 to 9, row by row from top_left, with 8
	 * (bottom_center) as the default.
	 */
	public enum Gravity {
		top_left, top_center, top_right, center_left, center_center, center_right, bottom_left, bottom_center, bottom_right
	}
}
