package com.jb.pageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.Scroller;

import com.jb.text.layout.PageRenderer;
import com.jb.text.layout.TextLine;

/**
 * 上下滑屏：页面纵向连续排列，随手指上下滚动。
 */
public class LineChunk extends BaseBookView {

	protected Scroller scroller = null;

	private VelocityTracker velocityTracker = null;

	private int pendingOffset = 0;

	private boolean dragging = false;

	private int lastScrollY = 0;

	public LineChunk(Context context) {
		super(context);
		scroller = new Scroller(context);
	}

	@Override
	protected void doPaging() {
		if (scheduler != null && scheduler.isReady()) {
			if (pageQueue.size() == 0 && scheduler.hasNextPage(null)) {
				addPage(scheduler.nextLine(null), false, 0);
			}
			if (pageQueue.size() > 0) {
				pageState = resolveIndex(pendingOffset);
			}
			pendingOffset = 0;
		} else {
			pageQueue.clear();
		}
		invalidate();
	}

	private PageItem addPage(PageRenderer pr, boolean atHead, int top) {
		PageItem item = new PageItem();
		item.setRenderer(pr);
		if (atHead) {
			pageQueue.addFirst(item);
		} else {
			pageQueue.addLast(item);
		}
		item.measureWidth(getMyMeasuredWidth());
		item.measureHeight(getMyMeasuredHeight());
		item.layout(0, top, item.getWidth(), top + item.getHeight());
		return item;
	}

	private void moveAll(int offset) {
		for (PageItem item : pageQueue) {
			item.layout(0, item.getRect().top + offset, item.getWidth(),
					item.getRect().top + offset + item.getHeight());
		}
	}

	/**
	 * 按位移滚动页面并补齐两端；返回 -2 到顶, -3 到底, 1 已滚动, 0 未动
	 */
	@Override
	protected int resolveIndex(int offset) {
		int result = offset != 0 ? 1 : 0;
		int height = getMyMeasuredHeight();
		moveAll(offset);
		// 补齐上方
		PageItem first = pageQueue.getFirst();
		while (first.getRect().top > 0 && scheduler.isInWindow(first.getRenderer())) {
			PageRenderer prev = scheduler.prevLine(first.getRenderer());
			if (prev == null) {
				break;
			}
			first = addPage(prev, true, first.getRect().top - getMyMeasuredHeight());
		}
		// 补齐下方
		PageItem last = pageQueue.getLast();
		while (last.getRect().bottom < height && scheduler.hasNextPage(last.getRenderer())) {
			last = addPage(scheduler.nextLine(last.getRenderer()), false, last.getRect().bottom);
		}
		// 到边界时对齐
		first = pageQueue.getFirst();
		if (first.getRect().top > 0) {
			moveAll(-first.getRect().top);
			result = -2;
		} else {
			last = pageQueue.getLast();
			if (last.getRect().bottom < height && !scheduler.hasNextPage(last.getRenderer())) {
				moveAll(Math.min(height - last.getRect().bottom, -first.getRect().top));
				result = -3;
			}
		}
		// 移除不可见的页面
		while (pageQueue.size() > 1 && pageQueue.getFirst().getRect().bottom <= 0) {
			drawPageTurn(pageQueue.removeFirst());
		}
		while (pageQueue.size() > 1 && pageQueue.getLast().getRect().top >= height) {
			drawPageTurn(pageQueue.removeLast());
		}
		return result;
	}

	/**
	 * 第一条可见的文字行
	 */
	public TextLine getFirstVisiableLine() {
		for (PageItem item : pageQueue) {
			PageRenderer pr = item.getRenderer();
			if (pr == null) {
				continue;
			}
			int top = item.getRect().top;
			for (TextLine line : pr.getLines()) {
				if (top + pr.toScreenY(line.getBottom()) > 0) {
					return line;
				}
			}
		}
		return null;
	}

	private void scrollPages(int offset) {
		if (pageQueue.size() == 0) {
			return;
		}
		int result = resolveIndex(offset);
		if (bookCallBack != null) {
			if (result == -2 && offset > 0) {
				bookCallBack.onFirstPageReached();
			} else if (result == -3 && offset < 0) {
				bookCallBack.onLastPageReached();
			}
		}
		invalidate();
	}

	@Override
	public void flipPage(boolean animate, boolean next) {
		int distance = getMyMeasuredHeight() * 9 / 10;
		int dy = next ? -distance : distance;
		if (animate) {
			scroller.abortAnimation();
			lastScrollY = 0;
			isAnimating = true;
			scroller.startScroll(0, 0, 0, dy, 350);
			invalidate();
		} else {
			scrollPages(dy);
		}
	}

	@Override
	public void computeScroll() {
		if (isAnimating) {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				scrollPages(y - lastScrollY);
				lastScrollY = y;
			} else {
				isAnimating = false;
				invalidate();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float touchX = event.getX();
		float touchY = event.getY();
		int action = event.getAction();
		RemarkSelector rs = RemarkSelector.getInstance();
		if (rs.isSelecting()) {
			for (PageItem child : pageQueue) {
				int top = child.getRect().top;
				if (touchY >= top && touchY < top + child.getHeight()) {
					if (action == MotionEvent.ACTION_DOWN && rs.isReleased()
							&& rs.pickHandle(child.getRenderer(), 0, top, event)) {
						return true;
					}
					rs.onTouchEvent(child.getRenderer(), touchX, touchY, action, 0, top);
					break;
				}
			}
			return true;
		} else if (action == MotionEvent.ACTION_DOWN && RemarkSelector.dismissNotePopup()) {
			return false;
		} else if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		if (touchState == -1) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				setTouchState(0);
			}
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		int height = getMyMeasuredHeight();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (isAnimating) {
				scroller.abortAnimation();
				isAnimating = false;
			}
			startX = touchX;
			startY = touchY;
			moveY = touchY;
			dragging = false;
			if (bookCallBack != null) {
				bookCallBack.onPageTouch();
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(touchY - startY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				scrollPages((int) (touchY - moveY));
				moveY = touchY;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) velocityTracker.getYVelocity();
				lastScrollY = 0;
				isAnimating = true;
				scroller.fling(0, 0, 0, velocity, 0, 0, -height * 3, height * 3);
				invalidate();
			} else if (touchY < height / 3) {
				flipPage(true, false);
			} else if (touchY > height * 2 / 3) {
				flipPage(true, true);
			} else if (bookCallBack != null) {
				bookCallBack.onPageClick();
			}
			dragging = false;
			velocityTracker.recycle();
			velocityTracker = null;
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			velocityTracker.recycle();
			velocityTracker = null;
			return true;
		default:
			return true;
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		for (PageItem child : pageQueue) {
			int top = child.getRect().top;
			if (event.getY() >= top && event.getY() < top + child.getHeight()) {
				if (ReaderClickHandler.handleClick(child.getRenderer(), event, 0, top)) {
					invalidate();
					return true;
				}
				break;
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {
		if (dragging || isAnimating) {
			return;
		}
		for (PageItem child : pageQueue) {
			int top = child.getRect().top;
			if (event.getY() >= top && event.getY() < top + child.getHeight()) {
				setTouchState(-1);
				if (RemarkSelector.getInstance().beginSelection(child.getRenderer(), 0, top, event, this)) {
					invalidate();
				}
				break;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (pageQueue.size() == 0) {
			drawLoading(canvas);
		} else if (scheduler.getState() == 3) {
			DrawUtils.drawBackground(canvas, paint);
			for (PageItem child : pageQueue) {
				PageRenderer pr = child.getRenderer();
				int top = child.getRect().top;
				if (pr != null) {
					Bitmap bmp = pr.getBitmap();
					if (bmp != null) {
						canvas.drawBitmap(bmp, 0, top, paint);
					}
					if (RemarkSelector.getInstance().isSelecting()) {
						RemarkSelector.getInstance().drawSelection(canvas, pr, 0, top);
						int save = canvas.save();
						canvas.translate(0, top);
						RemarkSelector.getInstance().drawHandles(canvas, pr);
						RemarkSelector.getInstance().drawMagnifier(canvas, pr, 0, top);
						canvas.restoreToCount(save);
					}
				}
			}
		} else {
			postInvalidateSafe();
		}
	}

	@Override
	protected void onMessage(Message msg) {
		switch (msg.what) {
		case 1:
		case 5:
			flipPage(true, true);
			break;
		case 2:
		case 6:
			flipPage(true, false);
			break;
		default:
			break;
		}
	}
}
