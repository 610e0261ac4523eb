package com.meldevo.beam.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.meldevo.beam.MarkerInterface;

/**
 * ViewPager whose paging by swipe can be switched off while its children still get touches.
 */
public class MyViewPager extends ViewPager implements MarkerInterface {

    private boolean swipeEnabled = true;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.swipeEnabled) {
            return super.onTouchEvent(ev);
        }
        // Consuming nothing lets the touch fall through to views below.
        return false;
    }

    /**
     * While swiping is disabled, touch events are never intercepted and stay with the children.
     * @return True if we want to intercept this event, false otherwise.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.swipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }
}
