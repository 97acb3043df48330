/*
 * Provides a vertical list whose first child is a header and whose second child is a RecyclerView.
 * The container measures itself taller by the header height and scrolls its own content, so a
 * scrollY of headerHeight hides the header (state 1) and 0 shows it (state 0).
 * onInterceptTouchEvent takes over a vertical drag when the header is partly visible or the list
 * is at its top. onTouchEvent then moves the content, and on release snaps it with animateToState.
 * animateToState drives a Scroller that computeScroll advances each frame, then reports the
 * settled state to the PageChangeListener. onScrollChanged reacts to every offset by toggling a
 * hint text and sliding a banner with animateBanner.
 */
package jb.activity.mbook.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.analytics.agent.Analytics;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

/**
 * 
 * 具有下拉隐藏头部视图的列表
 */
public class PullHideListView extends LinearLayout {
	/**
	 * 内容显示区域
	 */
	private RecyclerView recyclerView;
	/**
	 * 顶部view
	 */
	private View headerView;
	private Context context;
	/**
	 * 顶部view 的高度
	 */
	private int headerHeight;
	/**
	 * 顶部文字显示区域
	 */
	private TextView hintText;
	/**
	 * 顶部横幅视图
	 */
	private View bannerView;
	/**
	 * These hold the ids of the hint text and banner, read from XML attributes, with
	 * R.id.tv_content and R.id.banner as defaults.
	 */
	private int textViewId = -1;
	private int bannerViewId = -1;
	/**
	 * This scroller drives the snap animations started by animateToState and advanced in
	 * computeScroll.
	 */
	private Scroller scroller;
	private PageChangeListener pageChangeListener;
	/**
	 * 0: 顶部显示, 1: 顶部隐藏
	 */
	private int state;

	/**
	 * The pointer whose motion is tracked. It is reset to INVALID_POINTER_ID when that pointer
	 * leaves the event.
	 */
	protected int activePointerId = MotionEvent.INVALID_POINTER_ID;
	/**
	 * deltaY is positive when the finger moves down, which scrolls the content toward the header.
	 */
	private float lastTouchX, lastTouchY, deltaY, absDeltaY;
	private int touchSlop;

	/**
	 * A touch inside any of these views is not treated as a drag, and onTouchEvent ignores it.
	 */
	private List<View> hitViews = new ArrayList<View>();
	/**
	 * In the hidden state finger motion is scaled by this factor, so a 40px drag moves the content
	 * 10px.
	 */
	private float dragFactor = 0.25f;
	/**
	 * 是否正在拖动
	 */
	private boolean isDragging = false;
	/**
	 * 移动距离未超过滑动阈值
	 */
	private boolean isClickPending = false;
	/**
	 * 和控件本身高度的比例，当比率小于这值时需要立即开始动画
	 */
	private float thresholdRatio = 0.55f;
	/**
	 * 上拉距离不超过该比例时回到顶部显示状态
	 */
	private float snapRatio = 0.2f;
	/**
	 * 动画播放时间
	 */
	private long animDuration = 250;
	/**
	 * 顶部视图是否显示
	 */
	private boolean isShown = true;
	private boolean isAnimationEnabled = true;
	private ObjectAnimator slideAnimator;
	/**
	 * This is set on release to decide whether computeScroll reports the state once the snap
	 * animation ends.
	 */
	private boolean shouldNotify;
	/**
	 * This is true while the scroller is animating. onTouchEvent ignores input during that time.
	 */
	private boolean isScrolling = false;

	/**
	 * 是否响应触摸拖动
	 */
	private boolean touchEnabled = true;

	public PullHideListView(Context context) {
		super(context);
		this.context = context;
		readAttributes(null);
	}

	public PullHideListView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		readAttributes(attrs);
	}

	/**
	 * The touch slop is the system distance that separates a drag from a tap.
	 */
	private void readAttributes(AttributeSet attrs) {
		touchSlop = ViewConfiguration.get(getContext())
				.getScaledTouchSlop();
		scroller = new Scroller(context);
		TypedArray attrArray = context.obtainStyledAttributes(attrs,
				R.styleable.PullHideListView);
		textViewId = attrArray.getResourceId(
				R.styleable.PullHideListView_textViewId, R.id.tv_content);
		bannerViewId = attrArray.getResourceId(
				R.styleable.PullHideListView_bannerViewId, R.id.banner);
		attrArray.recycle();
	}

	/**
	 * This needs onFinishInflate to have set recyclerView from XML, and it installs a new
	 * LinearLayoutManager on each call.
	 */
	public void setAdapter(RecyclerView.Adapter adapter) {
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.setAdapter(adapter);
	}

	public void setPageChangeListener(PageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	/**
	 * Asking for the current state does nothing. Without animation, the state changes at once and
	 * the content jumps to its end offset. With animation, animateToState handles both the state
	 * and the scroll.
	 */
	public void setState(int state, boolean showAnimation) {
		if (state == 1 && this.state != 1) {
			if (!showAnimation) {
				this.state = state;
				scrollTo(0, headerHeight);
			} else {
				animateToState(state);
			}
		} else if (state == 0 && this.state != 0) {
			if (!showAnimation) {
				this.state = state;
				scrollTo(0, 0);
			} else {
				animateToState(state);
			}
		}
	}

	public void setEnable(boolean touch) {
		this.touchEnabled = touch;
	}

	/**
	 * This compares raw screen coordinates with each view's global visible rectangle.
	 */
	private boolean isTouchInsideViews(MotionEvent event) {
		Rect rect = new Rect();
		boolean touchInside = false;
		for (View view : hitViews) {
			view.getGlobalVisibleRect(rect);
			if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
				touchInside = true;
				break;
			}
		}

		return touchInside;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			// The header height is refreshed on each layout and stays 0 until the first layout.
			// Several paths check headerHeight > 0 for that reason.
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child order is required. Child 0 is the header and child 1 must be a RecyclerView, or
		// the cast throws.
		headerView = getChildAt(0);
		recyclerView = (RecyclerView) getChildAt(1);
		hintText = (TextView) findViewById(textViewId);
		bannerView = findViewById(bannerViewId);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Here t is the new scrollY. With headerHeight 200 the threshold is 110: the hint shows at
		// t ≥ 200 and hides below 110 only in state 0.
		if (hintText != null) {
			if (t >= headerHeight) {
				hintText.setVisibility(View.VISIBLE);
			} else if (t < headerHeight * thresholdRatio && state == 0) {
				hintText.setVisibility(View.INVISIBLE);
			}
		}
		// Within the header range, below the threshold the banner slides in (state 0) and the hint
		// text is set. At or above the threshold, state 1 slides the banner out and sets the other
		// hint.
		if (t <= headerHeight && headerHeight > 0) {
			if (t < headerHeight * thresholdRatio) {
				if (state == 0) {
					animateBanner(true);
				}
				if (hintText != null) {
					hintText.setText("释放显示");
				}
			} else {
				if (state == 1) {
					animateBanner(false);
					if (hintText != null) {
						hintText.setText("继续下拉");
					}
				}

			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The resolved height is increased by the header height so that, once the header scrolls
		// off, the list still fills the viewport. An EXACTLY spec of 1000 with a 200px header
		// measures at 1200. The header size comes from the previous measure pass.
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = getMeasuredHeight();
		height = resolveMeasure(height, heightMeasureSpec);
		height += headerView.getMeasuredHeight();
		int width = getMeasuredWidth();
		width = resolveMeasure(width, widthMeasureSpec);

		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, heightMode);
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.getMode(widthMeasureSpec));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * EXACTLY uses the spec size, AT_MOST caps the size at the spec size, and UNSPECIFIED keeps
	 * the given size.
	 */
	private int resolveMeasure(int size, int measureSpec) {
		int result = size;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(size, specSize);
		}
		return result;
	}

	/**
	 * This returns true while the header is partly visible. When the header is exactly hidden, it
	 * returns true only if the list cannot scroll further up and the finger moves down. Past the
	 * header it returns false.
	 */
	private boolean isAtTopBoundary() {
		int scrollY = getScrollY();
		if (scrollY >= headerHeight) {
			if (scrollY == headerHeight) {
				if (recyclerView.canScrollVertically(-1)) {
					return false;
				}

				if (deltaY > 0) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * lastTouch moves only once the slop is passed, so small moves add up. With a slop of 8, two
	 * 5px moves give a delta of 10 on the second one, which starts a drag.
	 */
	private void handleMove(MotionEvent event) {
		int activePointerIndex = getActivePointerIndex(event, activePointerId);
		if (activePointerId == MotionEvent.INVALID_POINTER_ID || activePointerIndex == -1) {
			return;
		}
		float eventX = event.getX();
		float eventY = event.getY();
		deltaY = eventY - lastTouchY;
		absDeltaY = Math.abs(deltaY);
		if (absDeltaY > touchSlop) {
			isDragging = true;
			lastTouchX = eventX;
			lastTouchY = eventY;
		} else {
			isClickPending = true;
		}
	}

	/**
	 * A missing pointer returns -1 and also clears activePointerId, which stops handling of the
	 * current gesture.
	 */
	private int getActivePointerIndex(MotionEvent event, int pointerId) {
		int pointerIndex = MotionEventCompat.findPointerIndex(event, pointerId);
		if (pointerIndex == -1) {
			activePointerId = MotionEvent.INVALID_POINTER_ID;
		}
		return pointerIndex;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();

		switch (action & MotionEvent.ACTION_MASK) {
		// A new gesture records its start point. Touches outside the hit views clear the drag
		// flags left from the last gesture.
		case MotionEvent.ACTION_DOWN: {
			activePointerId = MotionEventCompat.getPointerId(ev,
					MotionEventCompat.getActionIndex(ev));
			if (activePointerId != MotionEvent.INVALID_POINTER_ID) {
				lastTouchY = ev.getY();
				lastTouchX = ev.getX();
				if (!isTouchInsideViews(ev)) {
					isDragging = false;
					isClickPending = false;
				} else {
					isClickPending = true;
				}
			}
			break;
		}
		case MotionEvent.ACTION_MOVE:
			handleMove(ev);
			break;
		}

		boolean superIsIntercepted = super.onInterceptTouchEvent(ev);
		// A drag that has started at the top boundary is taken from the RecyclerView. Otherwise
		// the LinearLayout default decides.
		return isDragging && isAtTopBoundary() || superIsIntercepted;
	}

	/**
	 * The state is set immediately even though the scroll runs for 250ms. With scrollY 150 and
	 * headerHeight 200, asking for state 1 gives distance -50, so the scroller moves down 50 to
	 * 200. postInvalidate starts computeScroll.
	 */
	private void animateToState(int state) {
		if (state == 0 && headerHeight > 0) {
			int distance = getScrollY();
			scroller.startScroll(0, getScrollY(), 0, -distance, 250);
			this.state = 0;
			Analytics.onEvent(this.context, "user_shelf_pull_show_banner");
		} else if (state == 1) {
			int distance = getScrollY() - headerHeight;
			scroller.startScroll(0, getScrollY(), 0, -distance, 250);
			this.state = 1;

		}
		postInvalidate();
	}

	private void animateBanner(final boolean show) {
		// The XOR means the banner only animates when the requested visibility differs from the
		// current one. The old animation is cancelled before isShown is set, so the revert in the
		// old cancel listener is overwritten.
		if (isShown ^ show && isAnimationEnabled) {
			if (slideAnimator != null && slideAnimator.isRunning()) {
				slideAnimator.cancel();
			}
			isShown = show;
			float offset = 0;
			if (!show) {
				// The hidden banner moves up by the part of the header above the threshold. A
				// 200px header gives an offset of -90.
				offset = -headerHeight * (1 - thresholdRatio);
			}
			PropertyValuesHolder translation = PropertyValuesHolder.ofFloat("Y",
					show ? 0 : offset);
			PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(
					"alpha", show ? 1.0f : 0.0f);
			slideAnimator = ObjectAnimator
					.ofPropertyValuesHolder(bannerView, translation, alpha)
					.setDuration(animDuration);
			slideAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {

				}

				@Override
				public void onAnimationCancel(Animator animation) {
					isShown = !show;
				}
			});
			slideAnimator.start();
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Each frame applies the scroller position and requests another frame. When it finishes,
		// the state is reported only if the last release asked for it.
		if (scroller != null && scroller.computeScrollOffset()) {
			isScrolling = true;
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
			if (scroller.isFinished()) {
				isScrolling = false;
				if (pageChangeListener != null && shouldNotify) {
					pageChangeListener.onPageStateChanged(state);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The touch is not handled, and false is returned, when it is on a hit view, during a
		// snap, or after setEnable(false).
		if (!isTouchInsideViews(event) && !isScrolling && touchEnabled) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE: {
				getActivePointerIndex(event, activePointerId);

				if (activePointerId != MotionEvent.INVALID_POINTER_ID) {
					final float eventY = event.getY();
					deltaY = eventY - lastTouchY;
					absDeltaY = Math.abs(deltaY);
					lastTouchY = eventY;

					int scrollY = getScrollY();

					if (state == 0) {

						// In state 0, a scroll past the header, or a downward pull already at the
						// top, is consumed without moving.
						if (scrollY > headerHeight || (deltaY >= 0 && scrollY <= 0)) {

							return true;
						}

						// An upward drag is clamped at the header edge. From scrollY 180 with
						// deltaY -40, 40 + 180 > 200, so it scrolls by 20 and lands on 200.
						if (deltaY < 0 && absDeltaY + scrollY > headerHeight) {
							scrollBy(0, headerHeight - scrollY);
							return true;
						}
						// The content follows the finger 1:1. A negative deltaY (upward) increases
						// scrollY.
						scrollBy(0, (int)-deltaY);
						return true;
					} else if (state == 1) {

						if (scrollY > headerHeight) {

							return true;
						}
						// An upward drag that would pass headerHeight after scaling is clamped to
						// exactly headerHeight.
						if (deltaY < 0) {
							if (scrollY + absDeltaY * dragFactor > headerHeight) {
								scrollTo(0, headerHeight);
								return true;
							}
						}
						scrollBy(0, (int) (-deltaY * dragFactor));
						return true;
					}
				}

			}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:

				// With header 200 and snapRatio 0.2 the cutoff is 40. A release at 100 snaps
				// hidden and reports it. A release at 40 or less snaps back shown without
				// reporting. At 200 or more no scroll is needed, so the state changes and is
				// reported here.
				if (state == 0) {

					if ((getScrollY() > headerHeight * (snapRatio))
							&& (getScrollY() < headerHeight)) {
						shouldNotify = true;
						animateToState(1);
					} else if (getScrollY() <= headerHeight * (snapRatio)) {
						shouldNotify = false;
						animateToState(0);
					} else if (getScrollY() >= headerHeight) {
						shouldNotify = true;
						animateBanner(false);
						state = 1;
						if (pageChangeListener != null && shouldNotify) {
							pageChangeListener.onPageStateChanged(state);
						}
					}
					return true;
				} else {
					// With threshold 110, a release below 110 shows the header and reports it.
					// Between 110 and 200 it settles back to hidden silently. At 200 the event
					// falls through to the default handling.
					if (getScrollY() < headerHeight) {
						if (getScrollY() < headerHeight * thresholdRatio) {
							shouldNotify = true;
							animateToState(0);
						} else {
							shouldNotify = false;
							animateToState(1);
						}
						return true;
					}
				}
				break;
			// A second finger becomes the tracked pointer, and its y resets lastTouchY so the
			// content does not jump.
			case MotionEvent.ACTION_POINTER_DOWN: {
				final int index = MotionEventCompat.getActionIndex(event);
				final float eventY = MotionEventCompat.getY(event, index);
				lastTouchY = eventY;
				activePointerId = MotionEventCompat.getPointerId(event, index);
				break;
			}
			}
			return super.onTouchEvent(event);
		}


		return false;
	}

	/**
	 * This receives the settled state, either 0 (header shown) or 1 (header hidden).
	 */
	public interface PageChangeListener {
		void onPageStateChanged(int state);
	}

}
