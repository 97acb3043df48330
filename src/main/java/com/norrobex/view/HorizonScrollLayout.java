/*
 * Lays out its children side by side as pages, each one view-width wide, and moves between them by
 * drag, fling or method call. Touch handling runs in two stages: onInterceptTouchEvent uses slop,
 * slope, the pivot test and an optional veto to decide whether a gesture becomes a horizontal
 * scroll, then onTouchEvent drags the offset within clamped bounds and, on release, picks a target
 * page from fling speed or position. Page moves go through a Scroller whose steps computeScroll
 * applies, and the screen-changed listener fires when an animation ends. Every scrollTo reports
 * old and new offsets to the position listener, and dispatchDraw paints an optional shadow at the
 * page boundary while between pages.
 */
package com.norrobex.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

public class HorizonScrollLayout extends ViewGroup{

	/////////////////////////公共属性设置////////////////////////
	public static int minFlingVelocity = 600;			//快速滑动的最小值

	/////////////////////////私有属性设置////////////////////////
	private String label = "lil";

	/**
	 * When false, touches never start a scroll unless double-touch forcing is on and a further
	 * finger goes down.
	 */
	private boolean touchScrollEnabled = true;

	/**
	 * When true, a further pointer going down puts the view straight into the scrolling state,
	 * skipping the enable switch and the slop test.
	 */
	private boolean doubleTouchForceScroll = false;

	/**
	 * When true, drags may overshoot the first and last page by half a width and snap back on
	 * release; when false, drags are clamped to the page range and a gesture pushing outward at
	 * either end is not intercepted.
	 */
	private boolean bounceScrollEnabled = true;

	/**
	 * Together with pivot, decides which touches isBeyondPivot accepts: the touch Y must be
	 * greater than pivot when this is false and less than pivot when it is true.
	 */
	public boolean isRightToLeft = false;			//排版方向
	public int pivot = 0;

	/**
	 * Page width used by the scroll-to-screen methods while getWidth() is still 0, for example
	 * before the first layout.
	 */
	private int defaultWidth = 0;
	/**
	 * Width in pixels of the shadow band drawn at the page boundary while the offset is between
	 * pages.
	 */
	private int shadowWidth = 0;
	private Drawable shadow = null;
	/**
	 * Whether the shadow band starts at the next page boundary and extends right, or ends there
	 * and extends left.
	 */
	private boolean shadowOnRight = true;

	////////////////////////成员变量////////////////////////
	protected boolean initialized = false;

	private Context context = null;
	/**
	 * Updated as soon as a scroll toward a page starts, not when it ends, so during an animation
	 * it already names the target page.
	 */
	private int curScreen = 0;				//当前显示的视图ID
	private int lastScreen = 0;				//原来的视图ID
	private Scroller scroller = null;		//滑动控制器
	/**
	 * True while the Scroller is producing offsets; its fall back to false in computeScroll is
	 * what triggers the screen-changed notification.
	 */
	private boolean isScrolling = false;	//是否正在滚动显示视图

	/**
	 * One of the TouchState values: REST means undecided, SCROLLING means this view owns the
	 * gesture, NOSCROLL means the gesture was judged not horizontal and stays with the children
	 * until a later down resets the state.
	 */
	private int touchState=0;				//滑动状态

	private OnScrollListener scrollListener=null;		//滚动监听
	/**
	 * Optional veto consulted on each undecided move; returning false keeps the gesture from
	 * becoming a scroll.
	 */
	private CanBeInterceptor interceptManager = null;

	/**
	 * System touch slop in pixels; movement no larger than this on either axis leaves the touch
	 * state undecided.
	 */
	private int touchSlop = 0;

	public HorizonScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// Must run after the context field is assigned, because the Scroller is built from it.
		initScroller();
	}

	public void setTouchScroll(boolean touchScroll)
	{
		touchScrollEnabled = touchScroll;
	}

	public void setDoubleTouchForse2Scroll(boolean doubleTouchForse)
	{
		doubleTouchForceScroll = doubleTouchForse;
	}

	public void setBounceScroll(boolean bounceScroll)
	{
		bounceScrollEnabled = bounceScroll;
	}

	public int getCurScreen()
	{
		return curScreen;
	}

	public HorizonScrollLayout(Context context) {
		this(context, null);
	}

	/**
	 * 设置滚动监听者
	 * @param listener 监听者
	 */
	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}
	
	public void setCanbeInterceptMgr(CanBeInterceptor interceptor){
		interceptManager = interceptor;
	}

	/**
	 * Called from computeScroll when a page animation has run to its end; lastScreen is the page
	 * that was current when that scroll began.
	 */
	public interface OnScrollListener {
		/**
		 * 作用：滚动到一个新屏后通知
		 * @param curScreen 滚动显示的新屏的ID
		 */
		public void onScreenChanged(int curScreen,int lastScreen);
	}

	/**
	 * Offsets saved after each scrollTo and handed to the position listener as the previous
	 * position on the next call.
	 */
	private OnScrollPositionListener scrollPositionListener = null;
	private int lastScrollX = 0;
	private int lastScrollY = 0;

	public void setOnScrollPositionListenser(OnScrollPositionListener opsl)
	{
		this.scrollPositionListener = opsl;
	}

	public interface OnScrollPositionListener
	{
		/**
		 * Receives the page size, then previous and new X, then previous and new Y, after every
		 * scrollTo.
		 */
		public void onScrollPositionChanged(int pageWidth, int pageHeight, int lastX, int newX, int lastY, int newY);
	}

	public interface CanBeInterceptor{
		/**
		 * dir is a ScrollDirection value: LEFT when the finger has moved right since the recorded
		 * touch, RIGHT otherwise.
		 */
		public boolean canIntercept(float currentX,float currentY,int curScreen,int dir);
	}

	public void setDefaultWidth(int w)
	{
		defaultWidth = w;
	}

	public void setShadowWidth(int w)
	{
		shadowWidth = w;
	}

	public void setIsShadowRight(boolean b)
	{
		shadowOnRight = b;
	}

	public void setShadow(Drawable shadow)
	{
		this.shadow = shadow;
	}

	//////////////////////////////显示调节//////////////////////////////
	public void snapToScreen(int whichScreen)
	{
		// Clamps the index to 0..childCount-1, e.g. 5 with 3 children becomes 2; with no children
		// min gives -1 and max turns it into 0.
		int snap = Math.max(0, Math.min(whichScreen, getChildCount() - 1));

		int turn = getScrollX();

		int wid = getWidth();
		int nwid = wid == 0 ? defaultWidth : wid;

		// Target offset is page index times page width, e.g. page 2 at width 480 is 960.
		int c = (nwid) * snap;

		// When already at the target nothing changes, not even the page indexes; otherwise the
		// indexes change now and a 10 ms scroll runs, which is close to a jump.
		if (turn != c) {
			lastScreen = curScreen;
			curScreen = snap;
			scroller.startScroll(turn, 0, (c - turn), 0, 10);
			invalidate();
		}
	}

	private void notifyScreenChanged()
	{
		if(scrollListener != null)
		{
			scrollListener.onScreenChanged(curScreen, lastScreen);
		}
	}

	/**
	 * Works like snapToScreen but animates over 300 ms with the decelerating interpolator;
	 * invalidate makes computeScroll pull each step.
	 */
	public void smoothScrollToScreen(int whichScreen) {
		// Note: gets mapped between 0..n-1
		int snap = Math.max(0, Math.min(whichScreen, getChildCount() - 1));

		int turn = getScrollX();

		int wid = getWidth();
		int nwid = wid == 0 ? defaultWidth : wid;		//宽度为0时使用默认宽度

		//目标屏的滚动位置
		int c = (nwid) * snap;

		if (turn != c) {
			lastScreen = curScreen;
			curScreen = snap;
			scroller.startScroll(turn, 0, (c - turn), 0,300);
			invalidate();// 重绘
		}
	}

	/**
	 * 设置表示当前屏在曾经整个空间的中的位置
	 * @param curScreen 表示当前屏位置
	 */
	public void setCurScreen(int curScreen) {
		// Only records the index; no scroll happens here, and restoreCurScreen moves to it at the
		// next layout if the view is not yet initialized.
		this.curScreen = curScreen;
	}

	protected void restoreCurScreen()
	{
		// Runs from onLayout; on the first layout or after an orientation change it jumps without
		// animation to the recorded page, e.g. page 2 at width 720 gives scrollX 1440, and then
		// marks the view initialized.
		if(!initialized)
		{
			if(curScreen != 0)
				scrollTo(curScreen * getWidth(), 0);
		}
		initialized = true;
	}

	//初始化滚动器
	private void initScroller()
	{
		scroller = new Scroller(context, new DecelerateInterpolator());							//控制减速
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();					//滑动识别值
	}

	/**
	 * Left of 0 chooses page 0, beyond childCount times width the last page, and otherwise the
	 * offset is rounded to the closest page, e.g. scrollX 1300 at width 480 gives (1300 + 240) /
	 * 480 = 3; smoothScrollToScreen clamps any index past the last page.
	 */
	private void snapToNearestScreen()
	{
		int next;

		if(getScrollX() < 0)
		{
			next = 0;
		}
		else if(getScrollX() > getChildCount() * getWidth())
		{
			next = getChildCount() - 1;
		}
		else
		{
			next = (getScrollX() + getWidth()/2) / getWidth();
		}

		int c = curScreen;

		smoothScrollToScreen(next);
	}

	@Override
	public void computeScroll(){
		// Called while drawing; as long as the Scroller has an offset it is applied and another
		// frame is requested, and the first call after it finishes notifies the listener and
		// clears isScrolling.
		if (scroller.computeScrollOffset()) {
			if(!isScrolling)
			{
				isScrolling = true;
			}

			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}else
		{
			if(isScrolling)
			{
				notifyScreenChanged();
				isScrolling = isScrolling ? false : true;
			}
		}
	}

	/**
	 * With the defaults (pivot 0, left-to-right) any touch with a Y above 0 passes.
	 */
	private boolean isBeyondPivot(float currentY)
	{
		if(isRightToLeft)
			return currentY < pivot;
		else
			return currentY > pivot;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Masking out the pointer index lets ACTION_POINTER_DOWN from any finger match the case
		// below.
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		boolean bScroll = touchScrollEnabled;

		//开启双指强制滑动时，第二个手指按下不受触屏滑动开关限制
		if(!(doubleTouchForceScroll && action == MotionEvent.ACTION_POINTER_DOWN) && !bScroll)
			return false;

		// Once the gesture is decided, further moves only report that decision, so a NOSCROLL
		// gesture stays with the children.
		if(action == MotionEvent.ACTION_MOVE && touchState!= TouchState.REST)
		{
			return touchState == TouchState.SCROLLING;
		}

		final float x = ev.getX();
		final float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_MOVE:

			// Moves on the other side of the pivot leave the state unchanged.
			if(isBeyondPivot(y))
			{			
				if(touchState != TouchState.NOSCROLL)
				{
					// Distances are measured from the down position, since lastTouchX/Y are not
					// updated here while the gesture is undecided.
					final float xDiff = Math.abs(lastTouchX - x);
					final float yDiff = Math.abs(lastTouchY - y);

					int scrollDir = -1;

					if(lastTouchX < x)
					{
						scrollDir = ScrollDirection.LEFT;
					}else
					{
						scrollDir = ScrollDirection.RIGHT;
					}

					// True when dragging outward past the first or last page; it only blocks the
					// scroll when bounce is off.
					boolean isInBoundary2DenyScroll = (curScreen == 0 && scrollDir == ScrollDirection.LEFT
							|| curScreen == getChildCount() - 1 && scrollDir == ScrollDirection.RIGHT);

					if(!bounceScrollEnabled && isInBoundary2DenyScroll)
					{
						bScroll = false;
					}

					if(bScroll && interceptManager != null && !interceptManager.canIntercept(x, y, curScreen, scrollDir))
					{
						bScroll = false;
					}

					// A scroll needs horizontal travel beyond the slop and dy/dx under tan 30°
					// (about 0.577): dx 40 with dy 20 gives 0.5 and scrolls, dx 40 with dy 30
					// gives 0.75 and falls to the vertical test.
					if(bScroll && xDiff > touchSlop && (yDiff/xDiff < slopeLimit))
					{
						touchState = TouchState.SCROLLING;
					}else if(yDiff > touchSlop)
					{
						touchState = TouchState.NOSCROLL;
					}
				}
			}
			break;

		case MotionEvent.ACTION_DOWN:

			lastTouchX = x;
			lastTouchY = y;

			// The state goes back to REST only when no page animation is running; a down during an
			// animation keeps the earlier state.
			if(scroller.isFinished())
			{
				touchState = TouchState.REST;
			}

			break;

		case MotionEvent.ACTION_POINTER_DOWN:

			// The event's coordinates (pointer index 0) become the drag origin and the gesture is
			// claimed at once.
			if(doubleTouchForceScroll)
			{
				lastTouchX = x;
				lastTouchY = y;
				touchState = TouchState.SCROLLING;
			}

			break;
		}

		return touchState == TouchState.SCROLLING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// With both switches off the event is not handled; with only forcing on, events still get
		// through.
		if(!doubleTouchForceScroll && !touchScrollEnabled)
			return false;

		// Until a scroll has been claimed the event is consumed without moving anything.
		if(touchState == TouchState.REST){
			return true;
		}

		// Obtained lazily and recycled on release, so each released gesture starts with a new
		// tracker.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}

		velocityTracker.addMovement(event);
		final float x = event.getX();

		switch (event.getAction()&MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			// A running animation is stopped where it is, so the finger takes over from that
			// offset.
			if (scroller != null && !scroller.isFinished()){
				scroller.abortAnimation();
			}

			lastTouchX = x;

			break;
		case MotionEvent.ACTION_MOVE:

			int scrollX = getScrollX();
			int scrollWidth = getWidth() ;
			int boundary = 0;

			// Without bounce the allowed range is 0..width*(n-1); with bounce it widens by half a
			// page on each side, e.g. width 480 with 3 pages gives -240..1200.
			if(bounceScrollEnabled)
			{
				scrollWidth /= 2;
				boundary = -scrollWidth;
				scrollWidth = getWidth() * (getChildCount()-1) + scrollWidth;
			}else
			{
				scrollWidth = getWidth()* (getChildCount()-1);
			}

			// A finger moving right gives a negative delta and moves toward lower offsets, that
			// is, earlier pages.
			int deltaX = (int) (lastTouchX - x);

			int nX = scrollX + deltaX;

			nX = nX < boundary ? boundary  : nX;
			nX = nX > scrollWidth ? scrollWidth : nX;
			scrollTo(nX, 0);
			// Resetting the origin makes each move apply only the change since the previous event.
			lastTouchX = x;

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:

			final VelocityTracker veloTracker = velocityTracker;
			// Unit 1000 gives pixels per second, matching minFlingVelocity.
			veloTracker.computeCurrentVelocity(1000);

			int xVelocity = (int) veloTracker.getXVelocity();

			// A rightward fling above the threshold goes back one page and a leftward one forward,
			// counted from curScreen rather than the current offset; slower releases, and flings
			// past either end, snap to the closest page.
			if (xVelocity > minFlingVelocity && curScreen > 0) {
				smoothScrollToScreen(curScreen - 1);
			} else if (xVelocity < -minFlingVelocity && curScreen < getChildCount()- 1) {
				smoothScrollToScreen(curScreen + 1);
			} else {
				snapToNearestScreen();
			}

			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}

			touchState = TouchState.REST;

			break;
		case MotionEvent.ACTION_CANCEL:

			// Cancel ignores velocity: only a claimed drag is snapped back to the closest page.
			if(touchState == TouchState.SCROLLING)
			{
				snapToNearestScreen();
			}

			touchState = TouchState.REST;
			break;
		}

		return true;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Either orientation clears initialized, so the next layout re-applies curScreen at the
		// new width.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			initialized = false;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the spec sizes as they are and gives each child the same specs, so every page is
		// measured as large as this view.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(width, height);

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		final int childCount = getChildCount();
		// Pages sit at multiples of the view width; a GONE child is skipped but keeps its slot, so
		// page index times width stays each page's offset.
		for (int i = 0; i < childCount; i++) {
			final View childView = getChildAt(i);

			if (childView.getVisibility() != View.GONE) {
				final int childWidth = getWidth();
				childView.layout(childLeft, 0, childLeft + childWidth, getHeight());
			}

			childLeft += getWidth();
		}

		//首次布局或横竖屏切换后恢复当前屏的位置
		restoreCurScreen();
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);

		int width = getWidth();
		int scrollX = getScrollX();

		// No shadow is drawn when the offset sits exactly on a page boundary.
		if(shadow == null || scrollX % width == 0)
		{
			return;
		}

		int l,r;
		int h = getHeight();

		if(shadowOnRight)
		{
			// Next boundary to the right of the left edge, e.g. scrollX 1000 at width 480 gives
			// 1000 + (480 - 40) = 1440, the left edge of page 3.
			l = scrollX + (width - scrollX % width);
			r = l + shadowWidth;
		}else
		{
			r = scrollX + (width - scrollX % width);
			l = r - shadowWidth;
		}

		shadow.setBounds(l, 0, r, h);

		shadow.draw(canvas);
	}

	/**
	 * 保存当前位置
	 */
	private void saveScrollPosition()
	{
		lastScrollX = getScrollX();
		lastScrollY = getScrollY();
	}

	/**
	 * 立即位移
	 */
	@Override
	public void scrollTo(int x, int y)
	{
		// The listener must see lastScrollX/Y from the previous call before they are overwritten
		// with the new offset, so the notify comes before the save.
		super.scrollTo(x, y);

		notifyScrollPosition();

		saveScrollPosition();
	}

	private void notifyScrollPosition()
	{
		if(scrollPositionListener != null)
		{
			scrollPositionListener.onScrollPositionChanged(getWidth(), getHeight(), lastScrollX, getScrollX(), lastScrollY, getScrollY());
		}
	}

	////////////////////::触屏特性设置
	private float lastTouchX = 0;
	private float lastTouchY = 0;

	private VelocityTracker velocityTracker = null;
	/**
	 * tan 30°, the largest dy/dx ratio still treated as a horizontal drag.
	 */
	private final double slopeLimit = Math.tan(Math.toRadians(30));

	static class TouchState{
		static final int REST = 0;
		static final int SCROLLING = 1;
		static final int NOSCROLL = -1;
	}

	static class ScrollDirection{
		static final int LEFT = 0;
		static final int RIGHT = 1;
	}	
};
