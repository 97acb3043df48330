/*
 * Hands out one cached animator per scroll type: type 2 gets the friction-based fling and type 1
 * the interpolated fixed-distance scroll. Each is created on first request with the stored Context
 * and reused afterwards. Any other type yields null.
 */
package com.jb.pageview.scroll;

import android.content.Context;

import java.util.HashMap;

public class ScrollerFactory {
    /**
     * Keyed by scroll type, so every caller asking for a type shares one instance and its running
     * state.
     */
    private HashMap<Integer, ScrollAnimator> scrollers = 
            new HashMap<Integer, ScrollAnimator>();
    private Context context;
    public ScrollerFactory(Context context) {
        this.context = context;
    }
    
    public ScrollAnimator getScroller(int scrollType) {
        ScrollAnimator scroller = null;
        if (scrollType == 2) {
            scroller = scrollers.get(2);
            if (scroller == null) {
                scroller = new FrictionScroller(context);
                scrollers.put(2, scroller);
            }
        } else if (scrollType == 1) {
            scroller = scrollers.get(1);
            if (scroller == null) {
                scroller = new InterpolatedScroller(context);
                scrollers.put(1, scroller);
            }
        }
        return scroller;
    }
}
