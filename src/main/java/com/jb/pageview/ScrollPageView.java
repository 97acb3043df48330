/*
 * Shows pages as a horizontal strip of PageItem objects in pageQueue, each holding a PageRenderer
 * from the scheduler. Drags and scroller frames become offsets through resolveIndex, which clamps
 * them at the book's ends and adds them to pendingOffset. doPaging then drops items that left the
 * screen, adds neighbours on either side and lays the strip out again. Taps, flings and flipPage
 * send message 1 or 2, which onMessage turns into initView or scrollToTail; each starts a scroller
 * run during which touchState is 3. While RemarkSelector is selecting, touches and taps go to it
 * instead.
 */
package com.jb.pageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.norrobex.util.DebugLog;
import com.jb.text.layout.PageRenderer;
import com.jb.pageview.scroll.InterpolatedScroller;
import jb.activity.mbook.utils.LogUtil;

/**
 * 使用流式布局的view
 *
 */
public class ScrollPageView extends BaseBookView {
	
	protected InterpolatedScroller scroller = null;
	
	protected long tapTimeout = 0;
	
	protected int flingThreshold = 0;

	protected int pendingOffset = 0;
	
	/**
	 * Left edge for the next layout pass: doPaging seeds it with the first item's left, and
	 * removeInvisible and fillHead shift it by the widths of head items removed or added.
	 */
	private int firstLeft = 0;
	
	public ScrollPageView(Context ctx) {
		super(ctx);
		//滚动时的层控制器
		scroller = new InterpolatedScroller(getContext());
		ViewConfiguration.get(getContext());
		tapTimeout = ViewConfiguration.getTapTimeout();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		float touchX = event.getX();
		float touchY = event.getY();
		boolean useful = true;
		int action = event.getAction();
		//ScrollPageView 特有的部分处理 begin
		//处于长按选择状态
		if(RemarkSelector.getInstance().isSelecting()) {
			
			RemarkSelector rs = RemarkSelector.getInstance();
			if(action == MotionEvent.ACTION_DOWN && rs.isReleased()) {
				for(PageItem child : pageQueue) {
					if(rs.pickHandle(child.getRenderer(), child.getLeft(), 0, event)) {
						return useful;
					}
				}
			}
			//给出最大的下边界值 防止越界
			if (touchY > getHeight()) {
				touchY = getHeight() - 1;
			}
			for(PageItem child : pageQueue){
				if(child.getRect().contains((int)touchX, (int)touchY)) {
					rs.onTouchEvent(child.getRenderer(), touchX, touchY, action, 
							child.getLeft(), 0);
					return useful;
				}
			}
			return useful;
		}
		//ScrollPageView 特有的部分处理 end
		else if(action == MotionEvent.ACTION_DOWN && RemarkSelector.dismissNotePopup()) {
			useful = false;
			return useful;
			
		}
		else if(gestureDetector.onTouchEvent(event)) {
			useful = false;
			return useful;

		} 
		// Touches are ignored while a scroller run started by initView or scrollToTail is active.
		if(touchState == 3) {
			useful = false;
			return useful;
			
		}
		flingThreshold = getWidth() / 10;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			moveX = touchX;
			
			startX = touchX;
			startY = touchY;
			
			// These fields are reused as tap-zone boundaries: scrollOffset and downX are one and
			// two thirds of the width, downY and flipProgress one and two thirds of the height.
			scrollOffset=getWidth()/3;
			downX = scrollOffset*2;
			downY = getHeight()/3;
			flipProgress = downY*2;
			
			setTouchState(0);
			return useful;
		case MotionEvent.ACTION_UP:
			if(isAnimating){
				if (bookCallBack != null) {
					bookCallBack.onPageTouch();
				}
			}else if(touchState == 0) {
				// Tap zones, worked for a 900 by 1500 view: a press at x 100 goes back (message
				// 2), one at (450, 700) lies in the middle third both ways and triggers
				// onPageClick, and one at (800, 700) goes forward (message 1). A press at exactly
				// x 300 does nothing.
				if(moveX< scrollOffset){
					if (pageQueue.size() <= 0 || !scheduler.isInWindow(pageQueue.getLast().getRenderer())) {
						if (bookCallBack != null) {
							bookCallBack.onFirstPageReached();
						}
					} else {
						handler.sendEmptyMessage(2);
					}
				}else if(moveX> scrollOffset ){
					if (downY < touchY && touchY < flipProgress && moveX < downX) {
						if (bookCallBack != null) {
							bookCallBack.onPageClick();
						}
					}else{
						if (pageQueue.size() <= 0 || !scheduler.hasNextPage(pageQueue.getFirst().getRenderer())) {
							if (bookCallBack != null) {
								bookCallBack.onLastPageReached();
							}
						} else {
							handler.sendEmptyMessage(1);
						}
					}
				}
			} else if(touchState == 2) {
				
				// pageState holds the last resolveIndex result; -2 and -3 mean a drag was clamped
				// at the start or end with nothing left to scroll.
				if(this.pageState == -2) {
					if(bookCallBack != null) {
						bookCallBack.onFirstPageReached();
						return useful;
					}
				} else if(this.pageState == -3 && bookCallBack != null) {
					bookCallBack.onLastPageReached();
					return useful;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(touchState == 0) {
				int deltaX = (int) Math.abs(startX - touchX);
				int deltaY = (int) Math.abs(startY - touchY);
				// A horizontal move beyond touchSlop starts a drag (touchState 2); a vertical one
				// is consumed without changing state.
				if(deltaX > touchSlop) {
					setTouchState(2);
					startX = touchX;
					startY = touchY;
					return useful;
				} else if(deltaY > touchSlop) {
					return useful;
				}
				return useful;
			} else if(touchState == 2) {
				// Offsets are measured from the last accepted position, so each move passes only
				// its own delta to resolveIndex.
				int offset = (int) (event.getX() - startX);
				if (Math.abs(offset) > 1) {
					startX = touchX;
					startY = touchY;
					pageState = resolveIndex(offset);
					return useful;
				}
			}
			return useful;
		case MotionEvent.ACTION_CANCEL:
			break;
		default:
			return useful;
		}
		// 抬起或取消时按滑动方向补齐翻页
		if (touchState == 2) {
			int offset = (int) (event.getX() - moveX);
			if (Math.abs(offset) < flingThreshold) {
				offset = -offset;
			}
			if (offset > 0) {
				handler.sendEmptyMessage(2);
			} else if (offset < 0) {
				handler.sendEmptyMessage(1);
			}
		}
		return useful;
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		boolean consumed;
		if(RemarkSelector.getInstance().isSelecting()) {
			consumed = true;
		}
		else {
			// Clicks are passed on only when the first item sits exactly at the left edge, with
			// the strip aligned to a page.
			if(pageQueue.size() > 0 && pageQueue.getFirst().getLeft() == 0) {
				consumed = ReaderClickHandler.handleClick(pageQueue.getFirst().getRenderer(), event, 0, 0);
			} else {
				consumed = false;
			}
			if(consumed) {
				bookCallBack.onPageTouch();
				invalidate();
			}
		}
		return consumed;
	}

	@Override
	public void onLongPress(MotionEvent event) {
		// State -1 keeps onTouchEvent out of its state 0 and 2 handling until the next press
		// resets the state to 0.
		setTouchState(-1);
		int xPos = (int) event.getX();
		int yPos = (int) event.getY();
		for(PageItem child : pageQueue) {
			Rect rect = child.getRect();
			if(rect.contains(xPos, yPos)) {
				if(bookCallBack != null) {
					bookCallBack.onPageTouch();
				}
				
				boolean canSelect = RemarkSelector.getInstance().beginSelection(child.getRenderer(), 0, 0, event, this);
				
				if(canSelect) {
					bookCallBack.onPageTouch();
				}
				break;
			}
		}
	}
	
	@Override
	protected int resolveIndex(int offset) {
		// Returns -1 when nothing can move, and -2 or -3 when the movement was clamped at the
		// start or end and nothing was queued. It returns 1 once a nonzero pendingOffset is queued
		// with message 3. For example, a first item at left -30 with no earlier page and an offset
		// of +100 is clamped to 30, which lands it at 0.
		int i = -1;
		if (scheduler != null && scheduler.isReady() && offset != 0) {
			if (pageQueue.size() > 0) {
				if (!scheduler.isInWindow(pageQueue.get(0).getRenderer())
						&& pageQueue.get(0).getLeft() + offset > 0) {
					i = -2;
					offset = (int) -pageQueue.get(0).getLeft();
				}else if (!scheduler.hasNextPage(pageQueue.getLast().getRenderer())
						&& pageQueue.getLast().getRight() + offset < getRight()) {
					i = -3;
					offset = (int) (getRight() - pageQueue.getLast().getRight());
				}
			}
			pendingOffset += offset;
			LogUtil.log(getClass().getSimpleName() + ">>>intendOffset>"
					+ pendingOffset);
			if (pendingOffset != 0) {
				handler.sendEmptyMessage(3);
				i = 1;
			}
		}
		return i;
	}

	protected void initView() {
		doPaging();
		if(pageQueue.size() > 0 && scheduler.hasNextPage(pageQueue.getFirst().getRenderer())) {
			int scrollLeft = (int) -pageQueue.getFirst().getRight();
			LogUtil.log("scroll>>>scrollLeft:" + scrollLeft + "  ");
			if(scrollLeft != 0){
				setTouchState(3);
				// Scrolls by minus the first item's right edge: an item spanning 0 to 900 gives
				// -900, which moves it fully off the left. touchState 3 blocks touches until
				// computeScroll sees the run end.
				scroller.start(0, 0, 0, scrollLeft, 0, Math.abs(1));
				postInvalidate();
			}
		}
	}
	
	protected void scrollToTail() {
		doPaging();
		if(pageQueue.size() > 0 && scheduler.isInWindow(pageQueue.getLast().getRenderer())) {
			// With a view whose right edge is 900 and a last item starting at 300, scrollLeft is
			// 600; if the item already starts at that edge, no scroll starts.
			int scrollLeft = (int) (getRight() - pageQueue.getLast().getLeft());
			if(scrollLeft != 0){
				setTouchState(3);
				scroller.start(0, 0, 0, scrollLeft, 0, Math.abs(1));
				postInvalidate();
			}
		}
	}

	@Override
	public void computeScroll() {
		LogUtil.log("computeScroll>>>");
		if (scroller.update()) {
			int offset = scroller.getCurrent() - scroller.getFinalPosition();
			scroller.setFinalPosition(scroller.getCurrent());
			int result = resolveIndex(offset);
			// A negative result means resolveIndex sent no layout message, so a redraw is
			// requested directly.
			if(result < 0){
				postInvalidate();
			}
			LogUtil.log("computeScroll>>>"+ getClass().getSimpleName() +".computeScroll:" + offset + "    " + result);
		} else if (touchState == 3) {
			if (bookCallBack != null) {
				bookCallBack.onPageTouch();
			}
			setTouchState(0);
			postInvalidate();
		}
	}

	@Override
	protected void doPaging() {
		DebugLog.logError(getClass().getSimpleName(),
				"layoutItems run() mScheduler=" + scheduler
						+ ", mScheduler.hasPage()=" + (scheduler != null && scheduler.isReady()));

		if (scheduler != null && scheduler.isReady()) {
			
			// The strip's outer edges are captured before removal. An item is removed only when it
			// is fully off screen, so filling from these old edges cannot add an item on the side
			// that lost one. Worked for a view spanning 0 to 900, with items at 0..900 and
			// 900..1800 and pendingOffset -950: the first item goes (right edge -50), firstLeft
			// becomes 900, fillTail appends a page because 1800 - 950 < 900, and layout starts at
			// -50.
			int first = 0;
			int last = 0;
			if (pageQueue.size() != 0) {
				first = (int) pageQueue.getFirst().getLeft();
				last = (int) pageQueue.getLast().getRight();
			}
			firstLeft = first;
			DebugLog.logError(getClass().getSimpleName(),
					"layoutItems intentOffset=" + pendingOffset);
			// 移除不可见的布局
			removeInvisible(pendingOffset);
			// 填充缺左边的View
			fillHead(first, pendingOffset);
			// 填充缺右边的View
			fillTail(last, pendingOffset);
			// 重新布局子view
			layoutChildren(firstLeft + pendingOffset);

			pendingOffset = 0;

			firstLeft = 0;
			invalidate();
		} else {
			pageQueue.clear();
			invalidate();
		}
	}

	private PageItem addChild(PageRenderer pr, int index) {
		PageItem child = new PageItem();
		child.setRenderer(pr);
		if (index == 0) {
			pageQueue.addFirst(child);
		} else {
			pageQueue.addLast(child);
		}
		child.measureWidth(getMyMeasuredWidth());
		child.measureHeight(getMyMeasuredHeight());
		
		return child;
	}

	private void fillTail(int after, int offset) {
		PageItem left = pageQueue.size()>0?pageQueue.getLast():null;
		// Starts from the last item, or from null when the queue is empty, and appends pages until
		// the strip's right edge plus the offset reaches getRight.
		while (after + offset < getRight() && scheduler.hasNextPage(left==null?null:left.getRenderer())) {
			PageRenderer render=scheduler.nextLine(left==null?null:left.getRenderer());
			left = addChild(render,
					-1);
			LogUtil.log(getClass().getSimpleName() + ">>fillTailView addAndMeasureChild>>" + pageQueue.size());
			after += left.getWidth();
		}
	}

	private void fillHead(int before, int offset) {
		if (pageQueue.size() > 0) {
			PageItem right = pageQueue.getFirst();
			
			// Prepends earlier pages while a gap remains on the left; firstLeft moves left by each
			// new width, so the existing items keep their place.
			while (before + offset > 0 && scheduler.isInWindow(right.getRenderer())) {
				right = addChild(scheduler.prevLine(right.getRenderer()),
						0);
				LogUtil.log(getClass().getSimpleName() + ">>fillHeadView addAndMeasureChild>>" + pageQueue.size());
				before -= right.getWidth();
				firstLeft -= right.getWidth();
			}
		}
	}

	private void removeInvisible(int offset) {
		int childCount = pageQueue.size();
		LogUtil.log(getClass().getSimpleName() + ">>removeInvisibleView offset=" + offset + ", childCount=" + childCount);
		// Both loops stop at one item, so this method never empties the queue.
		if (childCount > 1) {
			PageItem left = pageQueue.getFirst();
			LogUtil.log(getClass().getSimpleName() + ">>>firstChild.getRight>" + left.getRight() + ">>>offset>" + offset);
			while(left!=null&&left.getRight() + offset <= 0) {
				LogUtil.log(getClass().getSimpleName() + ">>>removeInvisibleView from head");
				drawPageTurn(pageQueue.removeFirst());
				childCount--;
				firstLeft += left.getWidth();
				left = childCount > 1 ? pageQueue.getFirst():null;
			}
		}
		if (childCount > 1) {
			PageItem right = pageQueue.getLast();
			while (right!=null&&right.getLeft()+ offset >= getWidth()) {
				LogUtil.log(getClass().getSimpleName() + ">>>removeInvisibleView from end");
				drawPageTurn(pageQueue.removeLast());
				childCount--;
				right = childCount > 1 ? pageQueue.getLast():null;
			}
		}
	}
	
	private void layoutChildren(int left) {
		for(PageItem child : pageQueue) {
			int width = (int) child.getWidth();
			int height = (int) child.getHeight();
			int top = 0;
			child.layout(left, top, left + width, top + height);
			Rect rect = child.getRect();
			rect.top = top;
			rect.bottom = top + height;
			if(left < 0) {
				rect.left = left;
				rect.right = left + width;
			}
			else {
				rect.left = left;
				rect.right = left + width;
			}
			left += width;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		System.currentTimeMillis();
		if (pageQueue.size() == 0) {
            drawLoading(canvas);
		}
		else if(pageQueue.size() > 0 && scheduler.getState() == 3) {
			int left = (int) pageQueue.getFirst().getLeft();
			for(PageItem child : pageQueue) {
				PageRenderer pageRenderer = child.getRenderer();
				if(pageRenderer != null){
					Bitmap buffer = pageRenderer.getBitmap();
					if(buffer != null){
						canvas.drawBitmap(buffer, left, 0, paint);
					}
				}
				drawItem(canvas, pageRenderer, left);
				left += child.getWidth();
			}
		}
		else if(scheduler.getState() != 3) {
			postInvalidateSafe();
		}
		
		int color = MeasureTool.getInstance().getPageConfig().batteryColor;
		paint.setColor(color);
		paint.setTextSize(MeasureTool.getInstance().getSmallFontSize());
	}
	
	protected void drawItem(Canvas cacheCanvas, PageRenderer pr, int left) {
		if(RemarkSelector.getInstance().isSelecting()) {
			//绘制选择区域
			RemarkSelector.getInstance().drawSelection(cacheCanvas, pr, left, 0);
			
			//保存canvas
			int save = cacheCanvas.save();
			//translate
			cacheCanvas.translate(left, 0);
			//draw handler
			RemarkSelector.getInstance().drawHandles(cacheCanvas, pr);
			//draw magnifier
			RemarkSelector.getInstance().drawMagnifier(cacheCanvas, pr,left, 0);
			//恢复canvas
			cacheCanvas.restoreToCount(save);
		}
	}
	@Override
	protected void onMessage(Message msg) {
		switch (msg.what) {
		case 1:
		case 5:
		{
			initView();
			break;
		}
		case 2:
		case 6:
		{
			scrollToTail();
			break;
		}
		default:
			break;
		}	
	}
	
	@Override
	public void flipPage(boolean animate, boolean left) {
		// Ignored during a scroller run; left true goes forward through message 1 (initView), and
		// false goes back through message 2 (scrollToTail).
		if(touchState != 3) {
			if(left && (pageQueue.size() <= 0 || !scheduler.hasNextPage(pageQueue.getFirst().getRenderer()))) {
				if(bookCallBack != null) {
					bookCallBack.onLastPageReached();
				}
			} else if(!left && (pageQueue.size() <= 0 || !scheduler.isInWindow(pageQueue.getLast().getRenderer()))) {
				if(bookCallBack != null) {
					bookCallBack.onFirstPageReached();
				}
			} else {
				int next = left?1:2;
				handler.sendEmptyMessage(next);
			}
		}
	}
}
