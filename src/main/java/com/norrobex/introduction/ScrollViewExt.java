/*
 * Extends ScrollView to report scroll progress and scroll stops to one public ScrollListener.
 * onScrollChanged reports each movement and clears scrollSettling. computeScroll reports a stop
 * when that flag is still set from its previous call, meaning no movement happened in between, and
 * then sets the flag again. Touch input also reports a stop for raw action 3 and for drags that
 * are more horizontal than vertical.
 */
package com.norrobex.introduction;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewExt extends ScrollView {

    /**
     * True once computeScroll has run since the last scroll change. A stop is then reported on
     * every later computeScroll until movement resumes.
     */
    private boolean scrollSettling = false;

    private GestureDetector gestureDetector = new GestureDetector(new GestureListener());

    public ScrollViewExt(Context context) {
        super(context);
    }

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector only watches for horizontal drags. Its result is ignored, and the
        // ScrollView always handles the event itself.
        gestureDetector.onTouchEvent(ev);
        if (3 == ev.getAction() && null != scrollListener) {
            scrollListener.onScrollStopped();
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrollSettling = false;
        if (null != scrollListener) {
            scrollListener.onScrolled();
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scrollSettling && null != scrollListener) {
            scrollListener.onScrollStopped();
        }
        scrollSettling = true;
    }

    public ScrollListener scrollListener;

    public interface ScrollListener {
        /**
         * 滚动停止
         */
        public void onScrollStopped();

        /**
         * 滚动过程
         */
        public void onScrolled();
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                if (null != scrollListener) {
                    scrollListener.onScrollStopped();
                }
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {}

    }
}
