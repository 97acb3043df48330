/*
 * Contract for a scroll animation: start it, call update each frame while it returns true, read
 * getCurrent, and reset to reuse it.
 */
package com.jb.pageview.scroll;

public interface ScrollAnimator {
    void setFinalPosition(int finalPosition);

    void start(int velocity, int startPos, int splitPos, int distance, int rangeSpan,
            int duration);

    boolean update();

    boolean isFinished();

    int getCurrent();
    
    int getFinalPosition();

    void reset();
}
