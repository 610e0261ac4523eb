/*
 * A list view that, before Honeycomb, stretches its drawn content vertically when dragged past its
 * top or bottom and animates it back on release. After a fling stops at either end, it plays a
 * short stretch followed by the same release. During a drag, touch events set the scale directly.
 * dispatchDraw advances the stretch and release animations from the wall clock, scales the canvas
 * around a pivot at the top or bottom edge, and keeps invalidating until the animation ends. The
 * view is its own scroll listener and forwards scroll callbacks to the listener given through
 * setOnScrollListener.
 */
package com.meldevo.portal.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView pushback (overscroll) implementation.
 */
public class OverlapListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Caller's listener, which receives every scroll callback before the internal handling; while
     * null, nothing is forwarded.
     */
    private OnScrollListener externalScrollListener;

    /**
     * When true, drawChild widens the clip by the two paddings and treats every child as a
     * ViewGroup.
     */
    private boolean clipChildren;

    private int clipTopPadding = 30;

    private int clipBottomPadding = 30;

    /**
     * Vertical scale factor; 0 means no overscroll, and only values above 1 stretch the drawing.
     */
    private float overscrollScale = 0.0f;

    private final Interpolator interpolator = new DecelerateInterpolator();

    private boolean releasing = false; // overscroll release back to 0% state

    private boolean stretching = false; // overscroll end-of-list stretch effect

    /**
     * Wall-clock start in milliseconds of whichever animation, stretch or release, is running.
     */
    private long animStartTime;

    /**
     * Scale at the far end of an animation: the release shrinks from it, and the stretch grows
     * toward it.
     */
    private float overscrollTargetScale;

    /**
     * Y coordinate that stays fixed while scaling: getTop() for the top end, getBottom() for the
     * bottom end.
     */
    private float overscrollPivotY = 0;

    /**
     * Along with scrollExtent, read on the first touch and used to decide whether the list is at
     * its bottom end.
     */
    private int totalScrollRange;

    private int scrollExtent;

    private boolean scrollMetricsReady; // Make compute calls only once

    /**
     * Previous scroll state, kept to detect a fling that has just come to rest.
     */
    private int lastScrollState;

    /**
     * Y of the first move of the current gesture, or -1 when none; the sign of the drag from it
     * gives the direction.
     */
    private float touchStartY = -1;

    /**
     * Y that the overscroll distance is measured from; -1 until a gesture sets it.
     */
    private float touchDownY = -1;

    /**
     * Fixed at construction from the SDK level; when false, touch and draw fall straight through
     * to ListView.
     */
    private boolean overscrollEnabled;

    public OverlapListView(Context context) {
        super(context);
        initOverscroll(context);
    }

    public OverlapListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOverscroll(context);
    }

    public OverlapListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initOverscroll(context);
    }

    /**
     * Every constructor calls this, so the internal scroll listener is registered on each
     * instance.
     */
    private void initOverscroll(Context context) {
        // Reserve this scroll listener for our internal use only
        super.setOnScrollListener(this);

        // The overscroll effect is only used before Honeycomb
        overscrollEnabled = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Intercept the scroll listener request.
     *
     * The internal listener stays registered; the given listener receives
     * the forwarded scroll events.
     *
     * @param l
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) 
    {
        // Replaces any earlier external listener and does not touch the internal one; null stops
        // forwarding.
        externalScrollListener = l;
    }

    /**
     * Draw the list with the current overscroll scale applied.
     *
     * @param canvas
     */
    @Override
    public void dispatchDraw(Canvas canvas) 
    {
        if (overscrollEnabled) {
            if (releasing) {
                long now = System.currentTimeMillis();
                long elapsed = now - animStartTime;
                // The release lasts 300 ms. value falls from 1 to 0, so the scale moves from the
                // target toward 1. With a target of 1.1 and an interpolation of 0.5, the scale is
                // 1.05.
                long interval = 300;
                if (elapsed < interval) {
                    float value = 1.0f - interpolator.getInterpolation((float)elapsed / interval);
                    overscrollScale = 1.0f + ((overscrollTargetScale - 1.0f) * value);
                }
                else {
                    // At the end the scale becomes 0, not 1, so the "> 0" checks treat the list as
                    // idle again.
                    overscrollScale = 0.0f;
                    releasing = false;
                }
            }
            else if (stretching) {
                long now = System.currentTimeMillis();
                long elapsed = now - animStartTime;
                // The stretch lasts 200 ms and grows from 1 toward the target; with a target of
                // 1.05 and an interpolation of 0.5, the scale is 1.025.
                long interval = 200;
                if (elapsed < interval) {
                    float value = interpolator.getInterpolation((float)elapsed / interval);
                    overscrollScale = 1.0f + ((overscrollTargetScale - 1.0f) * value);
                }
                else {
                    stretching = false;
                    // Call the release animation
                    releasing = true;
                    // The release restarts the clock but keeps overscrollTargetScale, so it
                    // shrinks from the stretch's peak.
                    animStartTime = System.currentTimeMillis();
                }
            }

            if (overscrollScale > 1.0) {
                final Matrix transf = canvas.getMatrix();
                // The pivot X is 0 and the pivot Y is the chosen edge, so that edge stays in place
                // while the content stretches away from it.
                transf.postScale(1.0f, overscrollScale, 0.0f, overscrollPivotY);
                canvas.setMatrix(transf);
            }

            super.dispatchDraw(canvas);

            if (overscrollScale > 0.0f) {
                // Reset current matrix scale
                final Matrix transf = canvas.getMatrix();
                transf.postScale(1.0f, 1.0f);
                canvas.setMatrix(transf);
            }

            if (releasing || stretching) {
                // Invalidating inside the draw keeps frames coming until the animation clears both
                // flags.
                invalidate(); // Allow animation to expand and contract
            }
        }
        else {
            super.dispatchDraw(canvas);
        }
    }

    /**
     * Clip all child views with custom padding
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) 
    {
        if (clipChildren) {
            final Rect bounds = canvas.getClipBounds();
            bounds.bottom += clipBottomPadding;
            bounds.top -= clipTopPadding;
            // Extends the current clip 30 px above and 30 px below by default, so child content
            // can draw past the list's clip.
            canvas.clipRect(bounds);
            // Requires every child to be a ViewGroup when clipChildren is set.
            ViewGroup group = (ViewGroup)child;
            group.setClipChildren(false);
            group.setClipToPadding(false);
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * Update the overscroll scale.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (!overscrollEnabled) {
                // Before Honeycomb this is skipped, so none of the overscroll state changes.
                return super.onTouchEvent(event);
            }

            if (!scrollMetricsReady) {
                scrollExtent = computeVerticalScrollExtent();
                totalScrollRange = computeVerticalScrollRange();
                scrollMetricsReady = true;
            }

            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Only the first DOWN of a gesture sets the anchor; it stays until the gesture
                    // ends.
                    if (touchDownY == -1)
                        touchDownY = event.getY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // The first MOVE records the start, so dragY > 0 means a downward drag and < 0
                    // an upward one.
                    if (touchStartY < 0)
                        touchStartY = event.getY();
                    // An offset of 0 means the list is scrolled to its top.
                    int position = computeVerticalScrollOffset();
                    float dragY = (event.getY() - touchStartY);
                    // At the top, dragging down scales by 0.2 per 800 px from touchDownY: 400 px
                    // gives 1.1 and 800 px gives 1.2.
                    if (position == 0 && dragY > 0.0f) {
                        if (touchDownY == -1)
                            touchDownY = event.getY();
                        // Go past zero and then report scale
                        overscrollScale = (float)(1.0 + (((event.getY() - touchDownY) / 800) * 0.2f));
                        overscrollPivotY = getTop();
                        invalidate(); // Ask for redraw of current frame
                    }
                    else if ((position + Math.max(scrollExtent, computeVerticalScrollExtent())) >= totalScrollRange) {
                        // Reached when the offset plus the larger of the stored and current
                        // extents meets the range, meaning the bottom is visible. The upward
                        // distance is taken as absolute, so 200 px up gives 1.05.
                        if (dragY < 0.0f) {
                            if (touchDownY == -1)
                                touchDownY = event.getY();
                            // Go past zero and then report scale
                            overscrollScale = (float)(1.0 + ((Math.abs(event.getY() - touchDownY) / 800) * 0.2f));
                            overscrollPivotY = getBottom();
                            invalidate(); // Ask for redraw of current frame
                        }
                    }
                    break;

                // Up, cancel and any other action start the release from the current scale, so the
                // shrink begins where the finger left off.
                default:
                    // Up, cancel and any other action end the drag
                    if (overscrollScale > 0.0f) {
                        // Call the release animation
                        releasing = true;
                        animStartTime = System.currentTimeMillis();
                        overscrollTargetScale = overscrollScale;
                    }
                    touchStartY = -1;
                    // Both anchors return to -1 so the next gesture measures from its own start.
                    touchDownY = -1;
                    invalidate(); // Ask for redraw of current frame
                    break;
            }
            // Normal scroll handling follows here
            return super.onTouchEvent(event);
        }
        catch (Exception e) {
            // Any exception is printed and the event is reported as not handled.
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) 
    {
        if (externalScrollListener != null) {
            // External listeners are told of every state change, including those that trigger a
            // stretch.
            externalScrollListener.onScrollStateChanged(view, scrollState);
        }
        // A stretch starts only when a fling comes to rest while no overscroll is active.
        if ((scrollState == SCROLL_STATE_IDLE)
                && (lastScrollState == SCROLL_STATE_FLING)
                && (overscrollScale == 0.0f)) {
            // Set top / bottom based on scroll offset position
            int position = computeVerticalScrollOffset();
            if (position == 0) {
                // Call the stretch animation
                stretching = true;
                animStartTime = System.currentTimeMillis();
                // The target 1.05 gives a 5% stretch that then releases, as in dispatchDraw.
                overscrollTargetScale = 1.05f;
                overscrollPivotY = getTop();
                invalidate(); // Ask for redraw of current frame
            }
            else if ((position + Math.max(scrollExtent, computeVerticalScrollExtent())) >= totalScrollRange) {
                // Call the stretch animation
                stretching = true;
                animStartTime = System.currentTimeMillis();
                overscrollTargetScale = 1.05f;
                overscrollPivotY = getBottom();
                invalidate(); // Ask for redraw of current frame
            }
        }
        // Stored after the check so the next call compares against this state.
        lastScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
    {
        if (externalScrollListener != null) {
            // Scroll positions are only forwarded; no overscroll logic depends on them.
            externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

}
