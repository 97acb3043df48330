/*
 * ViewPager subclass whose empty onLayout never positions its children and whose onTouchEvent
 * consumes every touch without acting on it.
 */
package jb.activity.mbook.ui.guide;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GuidePageManager extends ViewPager {
	private Context context;
	public GuidePageManager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {

	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	/**
	 * Returning true without calling super claims the touch, so swipes never move pages.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return true;
	}
}
