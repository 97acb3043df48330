/*
 * Animates a fling as uniform deceleration from a starting speed. start records the origin,
 * direction and speed magnitude, and each update recomputes the position from elapsed animation
 * time as v·t − a·t²/2. Once the speed would reach zero, update snaps to the stopping point and
 * marks the scroll finished.
 */
package com.jb.pageview.scroll;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;

public class FrictionScroller implements ScrollAnimator {
    private float deceleration = -1.0f;

    private float velocity = 0.0f;
    private boolean forward = true;
    private int origin = 0;
    private int current = 0;
    private int finalPosition = 0;
    private long startTime = 0;
    private boolean finished = true;

    public FrictionScroller(Context context) {
        // Density times the 160 dpi baseline gives pixels per inch, so deceleration comes out in
        // pixels per second squared, scaled by the platform scroll friction.
        final float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        // standard gravity in inches per second squared
        deceleration = ppi * 386.0878f
                * ViewConfiguration.getScrollFriction();
    }

    @Override
    public void start(int velocity, int startPosition, int splitPos, int distance,
            int rangeSpan, int duration) {
        origin = startPosition;
        current = startPosition;
        finalPosition = startPosition;
        forward = (velocity > 0);
        // The sign moves into forward so velocity is a magnitude and deceleration is always
        // subtracted from it.
        this.velocity = Math.abs(velocity);
        startTime = AnimationUtils.currentAnimationTimeMillis();
        finished = false;
    }
    
    @Override
    public boolean update() {
        // This reports whether the animation was running before this call, so the frame that
        // reaches the stop still returns true.
        boolean more = !finished;
        if (more) {
            float time = (AnimationUtils.currentAnimationTimeMillis() - startTime) / 1000.0f;
            float currentSpeed = velocity - deceleration * time;
            if (currentSpeed <= 0) {
                finished = true;
                // The time is clamped to the stopping time v/a so the position never runs
                // backwards. For example, v=1000 and a=2000 stop at 0.5 s after 1000·0.5 −
                // 2000·0.25/2 = 250 pixels.
                time = velocity / deceleration;
            }
            float distance = velocity * time - time * (deceleration * time) / 2.0f;
            current = (int) ((forward ? distance : -distance) + origin);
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
        origin = 0;
        current = 0;
        finalPosition = 0;
        startTime = 0;
        finished = true;
    }
}
