/*
 * A ViewPager whose touch handling can be switched off and whose children are drawn from farthest
 * to nearest the centre, so the page closest to the middle is drawn on top. Padding is not clipped
 * and overscroll effects are turned off.
 */
package jb.activity.mbook.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

public class NorroBexViewPager extends ViewPager {
    public NorroBexViewPager(Context context) {
        this(context, null);
    }

    public NorroBexViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    private boolean scrollable = true;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When scrolling is disabled, touches are neither handled nor intercepted, so swipes
        // cannot change the page.
        return scrollable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    private void configure() {
        setClipToPadding(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    //Drawing order
    private ArrayList<Integer> drawingOrder = new ArrayList<>();
    private SparseIntArray childIndexMap = new SparseIntArray();

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The order is rebuilt at the start of each drawing pass or when the child count has
        // changed. Each child's on-screen centre distance from the pager centre becomes its key,
        // and a clashing distance is bumped by one: two children both 300px away become 300 and
        // 301.
        if (i == 0 || childIndexMap.size() != childCount) {
            drawingOrder.clear();
            childIndexMap.clear();
            // Draw the selected child last
            int distance;
            int centerX = getViewCenterX(this);
            int itemCenterX;
            for (int index = 0; index < childCount; index++) {
                itemCenterX = getViewCenterX(getChildAt(index));
                distance = Math.abs(centerX - itemCenterX);
                if (childIndexMap.get(distance, -1) != -1) {
                    distance++;
                }
                drawingOrder.add(distance);
                childIndexMap.append(distance, index);
            }
            Collections.sort(drawingOrder);
        }
        // Reads the sorted distances from largest to smallest, so draw step i gets the child that
        // is i-th farthest from the centre.
        int value = drawingOrder.get(childCount - 1 - i);
        value = childIndexMap.get(value);
        return value;

    }

    private int getViewCenterX(View v) {
        int location[] = new int[2];
        v.getLocationOnScreen(location);
        int x = location[0];
        return x + v.getWidth() / 2;
    }
}
