/*
 * A horizontal scroll view that reports each scroll position change to at most one registered
 * listener, passing itself and the new and old offsets after the base class has handled the
 * change.
 */
package jb.activity.mbook.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class GGHorizontalScrollView extends HorizontalScrollView {
	
	/**
	 * Null means no one is notified; setting a new listener replaces the old one.
	 */
	private ScrollViewListener listener	= null;
	
	public GGHorizontalScrollView(Context context) {
		super(context);
	}
	
	public GGHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置ScrollView滚动状态监听回调
	 */
	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.listener	= scrollViewListener;
	}

	/**
	 * ScrollView滑动
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			listener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	/**
	 * 滚动监听回调
	 */
	public interface ScrollViewListener {
		void onScrollChanged(GGHorizontalScrollView scrollView, int l, int t, int oldl, int oldt);
	}
}
