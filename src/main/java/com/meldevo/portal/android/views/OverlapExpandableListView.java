package com.meldevo.portal.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * List that stretches vertically when dragged or flung past either end, done by scaling the
 * canvas. Active only before Honeycomb.
 */
public class OverlapExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    private OnScrollListener externalScrollListener;

    private boolean clipChildren;

    /**
     * Pixels added above and below the clip rectangle of each child while clipChildren is set.
     */
    private int clipTopPadding = 30;

    private int clipBottomPadding = 30;

    /**
     * 0 means no effect. Values above 1 are the vertical scale applied in dispatchDraw.
     */
    private float overscrollScale = 0.0f;

    private final Interpolator interpolator = new DecelerateInterpolator();

    private boolean releasing = false; // overscroll release back to 0% state

    private boolean stretching = false; // overscroll end-of-list stretch effect

    private long animStartTime;

    private float overscrollTargetScale;

    private float overscrollPivotY = 0;

    private int totalScrollRange;

    private int scrollExtent;

    /**
     * Extent and range are read again on every touch event, so later content changes are picked
     * up here.
     */
    private boolean scrollMetricsReady; // Set once the first compute calls are made

    private int lastScrollState;

    /**
     * -1 means not yet recorded for the current gesture. Both values are reset on release.
     */
    private float touchStartY = -1;

    private float touchDownY = -1;

    private boolean overscrollEnabled;

    public OverlapExpandableListView(Context context) {
        super(context);
        initOverscroll(context);
    }

    private void initOverscroll(Context context) {
        // Registers itself with the superclass so overscroll tracking keeps working whatever
        // listener callers set.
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
    public void setOnScrollListener(OnScrollListener l) {
        // Only stored. Events reach it through onScroll and onScrollStateChanged, and null stops
        // forwarding.
        externalScrollListener = l;
    }

    /**
     * Draw the list with the current overscroll scale applied.
     *
     * @param canvas
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        if (overscrollEnabled) {
            // Release eases the scale from overscrollTargetScale back to 1 over 300 ms, then drops
            // it to 0. Example: with target 1.05 at 150 ms, the interpolation is 0.75, so the
            // scale is 1 + 0.05 * 0.25 = 1.0125.
            if (releasing) {
                long now = System.currentTimeMillis();
                long elapsed = now - animStartTime;
                long interval = 300;
                if (elapsed < interval) {
                    float value = 1.0f - interpolator.getInterpolation((float)elapsed / interval);
                    overscrollScale = 1.0f + ((overscrollTargetScale - 1.0f) * value);
                } else {
                    overscrollScale = 0.0f;
                    releasing = false;
                }
            }
            else if (stretching) {
                long now = System.currentTimeMillis();
                long elapsed = now - animStartTime;
                long interval = 200;
                if (elapsed < interval) {
                    float value = interpolator.getInterpolation((float)elapsed / interval);
                    overscrollScale = 1.0f + ((overscrollTargetScale - 1.0f) * value);
                } else {
                    stretching = false;
                    // Call the release animation
                    releasing = true;
                    animStartTime = System.currentTimeMillis();
                }
            }
            // Scales vertically about the pivot: the top edge for the start of the list, the
            // bottom edge for the end.
            if (overscrollScale > 1.0) {
                final Matrix transf = canvas.getMatrix();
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
            // Keeps requesting frames until both animations have finished.
            if (releasing || stretching) {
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
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // When clipChildren is set, every child must be a ViewGroup or this cast throws.
        if (clipChildren) {
            final Rect bounds = canvas.getClipBounds();
            bounds.bottom += clipBottomPadding;
            bounds.top -= clipTopPadding;
            canvas.clipRect(bounds);
            ViewGroup group = (ViewGroup) child;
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
                return super.onTouchEvent(event);
            }
            scrollExtent = computeVerticalScrollExtent();
            totalScrollRange = computeVerticalScrollRange();
            scrollMetricsReady = true;
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (touchDownY == -1)
                        touchDownY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchStartY < 0)
                        touchStartY = event.getY();
                    int position = computeVerticalScrollOffset();
                    float dragY = (event.getY() - touchStartY);
                    // At the top, pulling down scales by 0.2 per 800 px from the down point.
                    // Example: 400 px gives 1 + 400 / 800 * 0.2 = 1.1.
                    if (position == 0 && dragY > 0.0f) {
                        if (touchDownY == -1)
                            touchDownY = event.getY();
                        // Go past zero and then report scale
                        overscrollScale = (float)(1.0 + (((event.getY() - touchDownY) / 800) * 0.2f));
                        overscrollPivotY = getTop();
                        invalidate(); // Ask for redraw of current frame
                    }
                    else if ((position + Math.max(scrollExtent, computeVerticalScrollExtent())) >= totalScrollRange) {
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
                // The release starts from whatever scale the drag reached. The touch markers reset
                // so the next gesture records fresh points.
                default:
                    // Up, cancel and any other action end the drag
                    if (overscrollScale > 0.0f) {
                        // Call the release animation
                        releasing = true;
                        animStartTime = System.currentTimeMillis();
                        overscrollTargetScale = overscrollScale;
                    }
                    touchStartY = -1;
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
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (externalScrollListener != null) {
            externalScrollListener.onScrollStateChanged(view, scrollState);
        }
        // Stretch only when a fling settles and no drag overscroll is showing.
        if (scrollState == SCROLL_STATE_IDLE
                && lastScrollState == SCROLL_STATE_FLING
                && overscrollScale == 0.0f) {
            // A fling ended: stretch if it stopped at the top or bottom
            int position = computeVerticalScrollOffset();
            if (position == 0) {
                // Call the stretch animation
                stretching = true;
                animStartTime = System.currentTimeMillis();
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
        // Remembered so the next state change can tell whether a fling just ended.
        lastScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (externalScrollListener != null) {
            externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

}
