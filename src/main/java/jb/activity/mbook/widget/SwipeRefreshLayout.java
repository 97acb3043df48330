package jb.activity.mbook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Pull down to refresh (the support library's behaviour), plus pull up at the end of the list to
 * load the next page, and a callback when the finger's scroll direction changes.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

	public enum ScrollDirection {
		TOP, BOTTOM
	}

	public interface OnLoadListener {
		void onLoad();
	}

	public interface OnScrollDirectionChangedListener {
		void onScrollDirectionChanged(SwipeRefreshLayout l, ScrollDirection previous, ScrollDirection current);
	}

	private OnLoadListener loadListener;
	private OnScrollDirectionChangedListener directionListener;
	private boolean loadable = true;
	private boolean loading = false;
	private ScrollDirection direction = ScrollDirection.TOP;
	private float lastY;
	private boolean pulledUp = false;

	public SwipeRefreshLayout(Context context) {
		super(context);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		this.loadListener = listener;
	}

	public void setOnScrollDirectionChangedListener(OnScrollDirectionChangedListener listener) {
		this.directionListener = listener;
	}

	public void setLoadable(boolean loadable) {
		this.loadable = loadable;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public void setRefreshable(boolean refreshable) {
		setEnabled(refreshable);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			pulledUp = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastY;
			if (dy != 0) {
				changeDirection(dy < 0 ? ScrollDirection.BOTTOM : ScrollDirection.TOP);
				pulledUp = dy < 0;
			}
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (pulledUp && loadable && !loading && !isRefreshing() && loadListener != null
					&& !canTargetScrollDown()) {
				loading = true;
				loadListener.onLoad();
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void changeDirection(ScrollDirection current) {
		if (current != direction) {
			ScrollDirection previous = direction;
			direction = current;
			if (directionListener != null) {
				directionListener.onScrollDirectionChanged(this, previous, current);
			}
		}
	}

	private boolean canTargetScrollDown() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (!(child instanceof ImageView)) {
				return child.canScrollVertically(1);
			}
		}
		return false;
	}
}
