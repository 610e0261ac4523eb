package com.meldevo.portal.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.meldevo.utils.Log;

/**
 * Shows page bitmaps sliding horizontally when the user drags in the top strip. Pages have a fixed
 * 480x800 size.
 */
public class SliderView extends View {
    
    /**
     * Interface to prepare the next page when sliding.
     *
     */
    public static interface OnSliderPrepareListener {
        
        public void onPrepare(int index);

    }

    private float releaseOffset;

    private float dragOffset;

    // Page drawn left of the current page
    Bitmap nextPage;

    // Cache the current page
    Bitmap currentPage;

    // Page drawn right of the current page
    Bitmap previousPage;

    // Start time of the release animation
    private long animStartTime;

    // Index of the current page
    private int currentIndex;

    // Index of the target page when release
    private int targetPage;

    // Total number of pages
    private int pageCount;

    // View drawn into the page bitmaps
    private View contentView;

    // Whether the release animates back to the resting point
    private boolean swipeAccepted;

    // Starting x position of the finger
    private float touchStartX;

    private boolean dragging = false;

    private boolean animating;

    private float restOffset = 0;

    // Height of the area at the top that accepts swipes
    private final int swipeAreaHeight;

    // Fixed page size
    private final int screenWidth;

    private final int screenHeight;

    Paint paint;

    private boolean capturing = false;

    private final int animDuration;

    private OnSliderPrepareListener prepareListener;

    public SliderView(final Context context, final View contentView, final int pageCount, final OnSliderPrepareListener prepareListener) {
        super(context);
        this.contentView = contentView;
        this.pageCount = pageCount;
        this.prepareListener = prepareListener;
        this.screenWidth = 480;
        this.screenHeight = 800;
        this.swipeAreaHeight = 100;
        this.currentIndex = 0;
        this.dragging = false;
        this.capturing = false;
        this.animDuration = 300;
        this.paint = new Paint();

        initView();
    }

    private void initView() {
        setWillNotDraw(false);
        setWillNotCacheDrawing(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignore the measure specs and use the fixed page size
        Log.log("SliderView: onMeasure: using size: ", screenWidth, "x", screenHeight);
        // The fixed size is what the captured bitmaps use, so measure specs are ignored.
        setMeasuredDimension(screenWidth, screenHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Skip processing while making bitmaps
        if (capturing) {
            return;
        }
        // Animate the page offset after release
        if (this.dragging) {
            if (animating) {
                long now = System.currentTimeMillis();
                long elapsed = now - animStartTime;
                if (elapsed < animDuration) {
                    // When true, the offset shrinks linearly to 0. Example: releaseOffset 100 at
                    // 150 of 300 ms gives 50.
                    if (swipeAccepted) {
                        // Moving back towards the neutral position
                        dragOffset = releaseOffset * (animDuration - elapsed) / animDuration;
                    }
                    else {
                        // Slide the page fully off screen
                        dragOffset = screenWidth - ((screenWidth - Math.abs(releaseOffset)) * (animDuration - elapsed) / animDuration);
                        if (releaseOffset < 0)
                            dragOffset = -1 * dragOffset;
                    }
                }
                else {
                    dragOffset = restOffset; // Jump to final position here
                    animating = false;
                    dragOffset = 0;
                    dragging = false;
                }
            }
            // Nothing is drawn when not dragging or at zero offset.
            if (dragging && dragOffset != 0) {
                canvas.drawBitmap(currentPage, dragOffset, 0, paint);
                if (dragOffset > 0) {
                    // Use "fixed" screenWidth since sometimes view is not refreshed until swipe complete
                    if (nextPage != null)
                        canvas.drawBitmap(nextPage, dragOffset - screenWidth, 0, paint);
                }
                else {
                    if (previousPage != null)
                        canvas.drawBitmap(previousPage, screenWidth + dragOffset, 0, paint);
                }
                // Keep the frame rate going
                if (animating) {
                    invalidate();
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // With one page or fewer, or touches below the top 100 px, the event is not consumed.
        if (pageCount <= 1)
            return false;
        if (evt.getY() > swipeAreaHeight)
            return false; // limit scope
        int action = evt.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Capture the current page
                currentPage = captureAdjacentPage(0);
                nextPage = null;
                previousPage = null;
                break;

            case MotionEvent.ACTION_MOVE:
                // The first move sets the start point, so the offset is measured from there rather
                // than from the down event.
                if (!dragging) {
                    touchStartX = evt.getX();
                }
                dragOffset = evt.getX() - touchStartX;
                dragging = true;
                if (dragOffset == 0)
                    return false;
                // Determine if left or right is needed
                if (dragOffset < 0) { // Dragging left: capture the following page
                    if (previousPage == null || targetPage != adjacentIndex(1)) {
                        previousPage = captureAdjacentPage(1);
                    }
                }
                else { // Dragging right: capture the preceding page
                    if (nextPage == null || targetPage != adjacentIndex(-1)) {
                        nextPage = captureAdjacentPage(-1);
                    }
                }
                invalidate();
                break;

            default:
                // Release: animate to the target page or back
                animating = true;
                animStartTime = System.currentTimeMillis();
                releaseOffset = dragOffset;

                // A release more than 160 px from the start in either direction moves to
                // targetPage.
                if ((Math.abs(dragOffset) > 160) || (dragOffset < -160)) {
                    // Swiped far enough: move to the target page
                    swipeAccepted = false;
                    currentIndex = targetPage;
                }
                else {
                    // Otherwise bounce back
                    swipeAccepted = true;
                    targetPage = currentIndex;
                    // prepareListener must be set before touches arrive.
                    prepareListener.onPrepare(currentIndex); // Restore the current page
                }

                invalidate();
                break;
        }
        return true;
    }

    private int adjacentIndex(int delta) {
        int index = currentIndex + delta;
        if (index < 0)
            index = pageCount - 1;
        if (index >= pageCount)
            index = 0;
        return index;
    }

    private Bitmap captureAdjacentPage(int delta) {
        Log.log("=-================ createBitmap: delta=", delta);

        if (delta != 0) {
            // Indices wrap around. From 0, delta -1 gives pageCount - 1, and one past the last
            // page gives 0.
            targetPage = adjacentIndex(delta);

            // The listener must put the target page into contentView before it is drawn below.
            prepareListener.onPrepare(targetPage);
        }
        // The bitmap uses the fixed page size and an RGB_565 config with no alpha.
        Bitmap screenshot = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(screenshot);

        // Suppress own drawing while the content view is drawn into the bitmap
        this.capturing = true;
        contentView.draw(canvas);
        this.capturing = false;

        return screenshot;
    }

}
