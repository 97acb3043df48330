/*
 * ViewGroup whose empty onLayout leaves any children unpositioned.
 */
package jb.activity.mbook.ui.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class UserGuide1 extends ViewGroup{

	public UserGuide1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
