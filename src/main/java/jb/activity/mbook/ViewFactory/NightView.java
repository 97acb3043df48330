/*
 * A View with no behavior of its own; the two-argument constructor passes default style 0.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NightView extends View {
	
	public NightView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public NightView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
