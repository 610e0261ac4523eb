package com.meldevo.beam;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/*
 * A custom implementation of the scroller to keep the scroll times constant.
 */

public class FixedDurationScroller extends Scroller {
    /**
     * Always 300 ms; any duration passed by callers is ignored.
     */
    private final int duration;
	final HomeActivityPager pager;
    public FixedDurationScroller(HomeActivityPager p, Context context, Interpolator interpolator) {
        super(context, interpolator);
        this.pager = p;
        // fixed scroll duration in milliseconds
        this.duration = 300;
    }
    // set the scroll duration different from the default
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Replaces the caller's duration, so fast and slow swipes take the same time.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
    /*
     * Setting the duration as fixed always irrespective of whether the
     * swipe is a very fast one or not.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
