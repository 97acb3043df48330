/*
 * Moves a position by a fixed distance over a fixed duration, eased by a decelerating interpolator
 * by default. start fixes target as startPosition + distance and stamps the wall-clock start time.
 * Each update turns elapsed time into a fraction, eases it, and offsets from target − distance. It
 * snaps to target and finishes once the elapsed time reaches the duration. splitPos and rangeSpan
 * are kept only in startValue and endValue.
 */
package com.jb.pageview.scroll;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class InterpolatedScroller implements ScrollAnimator {
    private int current = 0;
    private int target = 0;
    private int startValue = 0;
    private int endValue = 0;
    private int finalPosition = 0;
    private int distance = 0;
    private int duration = 0;
    private long startTime = 0;
    private boolean finished = true;
    /**
     * While this is non-null, update takes the eased branch; the linear branch runs only when it
     * is null.
     */
    private Interpolator interpolator = new DecelerateInterpolator();

    public InterpolatedScroller(Context context) {
    }

    @Override
    public void start(int velocity, int startPosition, int splitPos, int distance,
            int rangeSpan, int duration) {
        this.current = startPosition;
        this.distance = distance;
        this.target = startPosition + distance;
        this.startValue = splitPos;
        this.endValue = splitPos + rangeSpan;
        this.finalPosition = startPosition;

        this.duration = duration;
        startTime = System.currentTimeMillis();
        finished = false;
    }

    @Override
    public boolean update() {
        boolean more = !finished;
        if (more) {
            if (interpolator == null) {
                current = (int) (current
                        + (System.currentTimeMillis() - startTime) * distance / duration);
                // Without an interpolator the scroll ends once current reaches or passes target in
                // the direction of distance. A duration of 0 makes the integer division throw
                // here.
                boolean finishing = distance > 0 ? current >= target
                        : current <= target;
                if (finishing) {
                    current = target;
                    finished = true;
                }
            } else {
                long elapsed = System.currentTimeMillis() - startTime;
                // The small addend keeps the fraction above zero at elapsed 0. With a duration of
                // 0 the fraction becomes infinite, but elapsed >= 0 finishes the scroll at once.
                float value = (elapsed + 0.001f) / ((float) duration);
                current = target - distance
                        + (int) (interpolator.getInterpolation(value) * distance);
                if (elapsed >= duration) {
                    current = target;
                    finished = true;
                }
            }
        }
        return more;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public final int getCurrent() {
        return current;
    }
    
    @Override
    public int getFinalPosition() {
        return finalPosition;
    }
    
    @Override
    public void setFinalPosition(int finalPosition) {
        this.finalPosition = finalPosition;
    }

    @Override
    public void reset() {
        current = 0;
        distance = 0;
        target = 0;
        startValue = 0;
        endValue = 0;
        duration = 0;
        startTime = 0;
        finished = true;
    }
}
