package com.jb.pageview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.jb.text.layout.PageRenderer;

/**
 * 覆盖式翻页视图：队列首项是上层页面，第二项是其下的页面。
 * 拖动或点击左右两侧时上层页面滑出/滑入，子类负责绘制。
 */
public class PageView extends BaseBookView {

	/** 翻页动画时长(毫秒) */
	protected static final int FLIP_DURATION = 350;

	protected Scroller scroller = null;

	/** 1: 向后翻, -1: 向前翻, 0: 无 */
	private int flipDirection = 0;

	/** 动画结束时是否完成翻页(否则复原) */
	private boolean flipCommit = false;

	private boolean dragging = false;

	public PageView(Context context) {
		super(context);
		scroller = new Scroller(context);
	}

	@Override
	protected void doPaging() {
		if (scheduler != null && scheduler.isReady()) {
			if (pageQueue.size() == 0 && scheduler.hasNextPage(null)) {
				addPage(scheduler.nextLine(null), false, 0);
			}
			fillUnder();
		} else {
			pageQueue.clear();
		}
		invalidate();
	}

	/** 补上上层页面下方的下一页 */
	private void fillUnder() {
		if (pageQueue.size() == 1 && scheduler.hasNextPage(pageQueue.getFirst().getRenderer())) {
			addPage(scheduler.nextLine(pageQueue.getFirst().getRenderer()), false, 0);
		}
	}

	private PageItem addPage(PageRenderer pr, boolean atHead, int left) {
		PageItem item = new PageItem();
		item.setRenderer(pr);
		if (atHead) {
			pageQueue.addFirst(item);
		} else {
			pageQueue.addLast(item);
		}
		item.measureWidth(getMyMeasuredWidth());
		item.measureHeight(getMyMeasuredHeight());
		item.layout(left, 0, left + item.getWidth(), item.getHeight());
		return item;
	}

	private void moveTop(int left) {
		if (pageQueue.size() > 0) {
			PageItem top = pageQueue.getFirst();
			top.layout(left, 0, left + top.getWidth(), top.getHeight());
		}
	}

	/** 准备翻页，没有可翻的页面时通知回调 */
	private boolean prepareFlip(boolean next) {
		if (scheduler == null || pageQueue.size() == 0) {
			return false;
		}
		if (next) {
			if (pageQueue.size() < 2) {
				if (bookCallBack != null) {
					bookCallBack.onLastPageReached();
				}
				return false;
			}
		} else {
			PageItem top = pageQueue.getFirst();
			if (!scheduler.isInWindow(top.getRenderer())) {
				if (bookCallBack != null) {
					bookCallBack.onFirstPageReached();
				}
				return false;
			}
			PageRenderer prev = scheduler.prevLine(top.getRenderer());
			if (prev == null) {
				return false;
			}
			while (pageQueue.size() > 1) {
				drawPageTurn(pageQueue.removeLast());
			}
			addPage(prev, true, -getMyMeasuredWidth());
		}
		flipDirection = next ? 1 : -1;
		return true;
	}

	private void startAnimation(boolean commit) {
		if (pageQueue.size() == 0) {
			return;
		}
		int from = (int) pageQueue.getFirst().getOffsetX();
		int to;
		if (flipDirection > 0) {
			to = commit ? -getMyMeasuredWidth() : 0;
		} else {
			to = commit ? 0 : -getMyMeasuredWidth();
		}
		flipCommit = commit;
		isAnimating = true;
		scroller.startScroll(from, 0, to - from, 0, FLIP_DURATION);
		invalidate();
	}

	private void finishFlip() {
		isAnimating = false;
		if (flipDirection > 0 && flipCommit) {
			drawPageTurn(pageQueue.removeFirst());
			moveTop(0);
			fillUnder();
		} else if (flipDirection < 0 && !flipCommit) {
			drawPageTurn(pageQueue.removeFirst());
			moveTop(0);
			fillUnder();
		} else {
			moveTop(0);
		}
		if (bookCallBack != null && (flipCommit || flipDirection < 0)) {
			bookCallBack.onRelayout(); // a page turned (or a back turn undone): refill the scheduler's window around it
		}
		flipDirection = 0;
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (isAnimating) {
			if (scroller.computeScrollOffset()) {
				moveTop(scroller.getCurrX());
				invalidate();
			} else {
				finishFlip();
			}
		}
	}

	@Override
	public void flipPage(boolean animate, boolean next) {
		if (isAnimating || !prepareFlip(next)) {
			return;
		}
		if (animate) {
			startAnimation(true);
		} else {
			flipCommit = true;
			finishFlip();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float touchX = event.getX();
		float touchY = event.getY();
		int action = event.getAction();
		RemarkSelector rs = RemarkSelector.getInstance();
		if (rs.isSelecting()) {
			if (pageQueue.size() > 0) {
				PageItem top = pageQueue.getFirst();
				if (action == MotionEvent.ACTION_DOWN && rs.isReleased()
						&& rs.pickHandle(top.getRenderer(), top.getLeft(), 0, event)) {
					return true;
				}
				rs.onTouchEvent(top.getRenderer(), touchX, touchY, action, top.getLeft(), 0);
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
		int width = getMyMeasuredWidth();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (isAnimating) {
				if (bookCallBack != null) {
					bookCallBack.onPageTouch();
				}
				return true;
			}
			startX = touchX;
			startY = touchY;
			dragging = false;
			flipDirection = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (isAnimating) {
				return true;
			}
			float dx = touchX - startX;
			if (!dragging && Math.abs(dx) > touchSlop) {
				dragging = true;
				if (bookCallBack != null) {
					bookCallBack.onPageTouch();
				}
				prepareFlip(dx < 0);
			}
			if (dragging) {
				if (flipDirection > 0) {
					moveTop((int) Math.min(0, dx));
				} else if (flipDirection < 0) {
					moveTop((int) (-width + Math.max(0, dx)));
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (isAnimating) {
				return true;
			}
			if (dragging) {
				dragging = false;
				if (flipDirection != 0) {
					float moved = touchX - startX;
					boolean commit = flipDirection > 0 ? moved < -width / 10 : moved > width / 10;
					startAnimation(commit);
				}
			} else if (touchX < width / 3) {
				flipPage(true, false);
			} else if (touchX > width * 2 / 3) {
				flipPage(true, true);
			} else if (bookCallBack != null) {
				bookCallBack.onPageClick();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging && flipDirection != 0) {
				startAnimation(false);
			}
			dragging = false;
			return true;
		default:
			return true;
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		boolean consumed = false;
		if (!isAnimating && pageQueue.size() > 0 && pageQueue.getFirst().getLeft() == 0) {
			consumed = ReaderClickHandler.handleClick(pageQueue.getFirst().getRenderer(), event, 0, 0);
			if (consumed) {
				if (bookCallBack != null) {
					bookCallBack.onPageTouch();
				}
				invalidate();
			}
		}
		return consumed;
	}

	@Override
	public void onLongPress(MotionEvent event) {
		if (isAnimating || dragging || pageQueue.size() == 0) {
			return;
		}
		setTouchState(-1);
		PageItem top = pageQueue.getFirst();
		if (bookCallBack != null) {
			bookCallBack.onPageTouch();
		}
		if (RemarkSelector.getInstance().beginSelection(top.getRenderer(), 0, 0, event, this)) {
			invalidate();
		}
	}

	/**
	 * 在页面上绘制选择区域、拖动柄和放大镜
	 */
	protected void drawPageAt(Canvas canvas, PageRenderer pr, int left) {
		if (pr != null && RemarkSelector.getInstance().isSelecting()) {
			RemarkSelector.getInstance().drawSelection(canvas, pr, left, 0);
			int save = canvas.save();
			canvas.translate(left, 0);
			RemarkSelector.getInstance().drawHandles(canvas, pr);
			RemarkSelector.getInstance().drawMagnifier(canvas, pr, left, 0);
			canvas.restoreToCount(save);
		}
	}

	@Override
	protected int resolveIndex(int direction) {
		if (direction > 0) {
			return pageQueue.size() > 1 ? 1 : -3;
		} else if (direction < 0) {
			return (pageQueue.size() > 0 && scheduler != null
					&& scheduler.isInWindow(pageQueue.getFirst().getRenderer())) ? 0 : -2;
		}
		return 0;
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
