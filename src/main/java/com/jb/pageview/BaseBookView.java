/*
 * Base view for the book reader. It turns touches into gesture callbacks through a GestureDetector
 * that reports to this view, keeps the ordered queue of page items that subclasses fill and draw,
 * and routes paging and redraw work through one Handler. Message 3 runs the subclass's doPaging,
 * message 4 releases every queued page and forces a redraw, and any other code goes to the
 * subclass's onMessage, including the delayed codes 5 and 6 scheduled by setFlipDirection.
 * Subclasses supply paging, page flipping and index resolution; the gesture callbacks here consume
 * nothing.
 */
package com.jb.pageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.jb.text.layout.PageRenderer;
import com.jb.text.layout.PageScheduler;
import com.jb.kdbook.R;

import java.util.LinkedList;

/**
 * 底层View, 主要负责响应一些系统消息and触摸事件.
 */
public abstract class BaseBookView extends View implements GestureDetector.OnGestureListener, RemarkSelector.RemarkHost {
    /**
     * Events the view reports to its owner; registered through setOnBookCallBack, and the field
     * stays null until then.
     */
    public interface BookCallBack {

        void onPageClick();

        void onPageTouch();

        void onFirstPageReached();

        void onLastPageReached();

        void onPageReload();

        void onRelayout();

    }

    protected final int ACTION_CANCEL_CODE = -1;

    protected final int ACTION_RESTORE_CODE = -2;

    protected final int ACTION_FLIP_CODE = -3;

    protected final int MODE_SINGLE = 1;

    /**
     * Starts at 1 and is reset to 0 after message 4 drains the page queue.
     */
    protected int pageState = 1;

    protected int touchState = 0;

    /**
     * Pixel distance, read from ViewConfiguration in initView, that a finger must move before a
     * touch counts as a move rather than a tap.
     */
    protected int touchSlop = 0;
    /** 手势控制器 */
    protected GestureDetector gestureDetector;
    /** 触摸事件下来的X坐标 */
    protected float startX = 0;
    /** 触摸事件下来的Y坐标 */
    protected float startY = 0;

    protected float moveX = 0;
    protected float moveY = 0;

    protected boolean isAnimating = false;

    protected float scrollOffset = 0;
    protected float downX = 0;
    protected float downY = 0;
    protected String loadingText;

    protected float flipProgress = .0F;
    protected Paint paint = null;

    /**
     * Pages held for display, in order; getFirstPage and getLastPage read its two ends, and
     * message 4 empties it.
     */
    protected LinkedList<PageItem> pageQueue = new LinkedList<PageItem>();

    protected PageScheduler scheduler = null;
    protected BookCallBack bookCallBack = null;

    protected MeasureTool config = null;

    public BaseBookView(Context context) {
        super(context);
        // Handler() binds to the Looper of the constructing thread, so paging and the queue drain
        // run on that thread, normally the UI thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 3:
                        doPaging();
                        break;
                    case 4:
                        // Each poll releases a page's surface through drawPageTurn and removes it,
                        // so the next draw has no pages until paging refills the queue.
                        while (pageQueue.size() > 0) {
                            drawPageTurn(pageQueue.poll());
                        }
                        pageState = 0;
                        // Resets the shared remark selector along with the dropped pages.
                        RemarkSelector.getInstance().reset(false);
                        invalidate();
                        break;
                    default:
                        onMessage(msg);
                        break;
                }
            }

        };
        loadingText = context.getString(R.string.bookview_1);
        initView();
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Releases the page's rendering surface; null items and items without a page are skipped.
     */
    protected void drawPageTurn(PageItem pageItem) {
        if (pageItem != null && pageItem.getPage() != null) {
            pageItem.getPage().releaseSurface();
        }
    }

    /**
     * 设置回调函数
     */
    public void setOnBookCallBack(BookCallBack callback) {
        this.bookCallBack = callback;
    }

    public void setScheduler(PageScheduler scheduler) {
        this.scheduler = scheduler;
    }

    private void initView() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        paint = new Paint();
        paint.setAntiAlias(true);
        config = MeasureTool.getInstance();
        /** 初始化手势处理器 */
        gestureDetector = new GestureDetector(getContext(), this);
    }

    /**
     * Returns null when the queue is empty, for example right after message 4 has drained it.
     */
    public PageRenderer getFirstPage() {
        if (pageQueue.size() > 0) {
            return pageQueue.getFirst().getPage();
        }
        return null;
    }

    public PageRenderer getLastPage() {
        if (pageQueue.size() > 0) {
            return pageQueue.getLast().getPage();
        }
        return null;
    }

    /**
     * 发送消息，启动分页
     */
    public void startPaging() {
        handler.sendEmptyMessage(3);
    }

    /**
     * Puts message 4 ahead of everything pending, so the drain and redraw run before any queued
     * paging message 3.
     */
    public void postInvalidateSafe() {
        handler.sendMessageAtFrontOfQueue(handler.obtainMessage(4));
    }

    protected void setTouchState(int state) {
        this.touchState = state;
    }

    protected void drawLoading(Canvas canvas) {
        DrawUtils.drawBackground(canvas, paint);
        paint.setTextSize(config.getSmallFontSize());
        paint.setColor(config.getPageConfig().headerColor);
        DrawUtils.drawCenteredText(canvas, loadingText, canvas.getHeight() / 2, paint);
    }

    /**
     * Assigned in the constructor body, which runs after this field initializer, so the null here
     * never survives construction.
     */
    protected Handler handler = null;

    protected abstract int resolveIndex(int direction);

    protected abstract void onMessage(Message msg);

    /**
     * 由派生类完成实际的分页工作，在doPaging()内分页，把分页的结果，加入到相应的列表
     */

    protected abstract void doPaging();

    /**
     * 翻到下一页/上一页
     */
    public abstract void flipPage(boolean animate, boolean next);

    public void onLayoutChanged(boolean alignPosition, boolean reBreak) {
    }

    /**
     * Before the first measure pass the measured size is 0, so the screen size from MeasureTool is
     * returned instead.
     */
    public int getMyMeasuredWidth() {
        int w = getMeasuredWidth();
        return w > 0 ? w : MeasureTool.getInstance().getScreenWidth();
    }

    public int getMyMeasuredHeight() {
        int h = getMeasuredHeight();
        return h > 0 ? h : MeasureTool.getInstance().getScreenHeight();
    }

    /**
     * Type 0 cancels pending messages 5 and 6; -1 cancels 5 and schedules 6, and 1 cancels 6 and
     * schedules 5, each 500 ms out. The hasMessages check stops repeated calls from pushing the
     * delay back: calling with 1 every 100 ms still fires message 5 500 ms after the first call.
     * Other values do nothing.
     */
    @Override
    public void setFlipDirection(int type) {
        if (type == 0) {
            handler.removeMessages(5);
            handler.removeMessages(6);
        } else if (type == -1) {
            handler.removeMessages(5);
            if (!handler.hasMessages(6)) {
                handler.sendEmptyMessageDelayed(6, 500L);
            }
        } else if (type == 1) {
            handler.removeMessages(6);
            if (!handler.hasMessages(5)) {
                handler.sendEmptyMessageDelayed(5, 500L);
            }
        }
    }

    @Override
    public void stopFlip() {
        // Gives a 50 ms vibration through the system vibrator service.
        Vibrator vib = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(50);
    }

    @Override
    public int getPageScrollMode() {
        return 0;
    }

}
