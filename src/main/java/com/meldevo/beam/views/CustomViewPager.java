/*
 * A ViewPager whose swiping can be turned off and that leaves horizontal drags to nested
 * HorizontalScrollViews. It also keeps a page index that callers set and read.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class CustomViewPager extends ViewPager {
    private boolean swipeEnabled = true;
    private int pageIndex = 0;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {

        // Reporting any HorizontalScrollView as scrollable makes the pager leave the drag to that
        // child, whatever its scroll position.
        if (v instanceof HorizontalScrollView) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // When swiping is off, both touch paths return false, so the pager neither turns pages nor
        // takes events away from its children.
        if (this.swipeEnabled) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (this.swipeEnabled) {
            return super.onInterceptTouchEvent(event);
        } else {
            return false;
        }

    }
}
