/*
 * A scroll view that shifts its drawn content when dragged past its top or bottom, by an amount
 * that grows with the drag, then animates it back after release. Touch handling sets scale and
 * direction, and dispatchDraw turns scale into a vertical translation. dispatchDraw also drives
 * two timed phases, a bounce out and a bounce back, by calling invalidate until they finish. A
 * release away from an edge sets pendingBounce, so scrolling that later reaches an edge gets a
 * small fixed bounce. With bouncing disabled, both overrides just call the ScrollView versions.
 */
package com.meldevo.portal.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ScrollView;

import com.meldevo.utils.Log;

/**
 *  A ScrollView that bounces when the top or bottom edge is reached.
 *  Enabled on devices below API 13 that are not made by LGE.
 */
public class BouncingScrollView extends ScrollView {
    
    /**
     * Peak of the automatic bounce from startBounce, a scale of 1.05.
     */
    private static final float BOUNCE_MAX = 0.05F;
    /**
     * Converts scale back to pixels in dispatchDraw: a scale of 1.05 gives (0.05 / 0.2) * 200 = 50
     * px of shift.
     */
    private static final float OVERSCROLL_MODIFIER = 0.2f;
    private static final long BOUNCE_OUT_TIME = 150L;
    private static final long BOUNCE_IN_TIME = 200L;
    
    /**
     * Drag pixels per unit of scale: 400 px past the edge gives 1 + (400 / 800) * 0.2 = 1.1, drawn
     * as 100 px, so content moves a quarter of the overscroll.
     */
    private static final float OVERSCROLL_FACTOR = 800.0f;

    private boolean bouncingEnabled;
    /**
     * 0 means no bounce and values above 1 shift the content; a finished bounce resets it to 0,
     * not 1.
     */
    private float scale = 0f;
    /**
     * 1 shifts content down at the top edge, -1 shifts it up at the bottom edge.
     */
    private float direction = 1f;
    private final Interpolator interpolator = new DecelerateInterpolator();
    private boolean bouncingBack = false;
    private boolean bouncingForward = false;
    private long startTime;
    /**
     * -1 means no gesture in progress; otherwise the y of the gesture's first event.
     */
    private float downY = -1;
    /**
     * The y where the drag first met an edge; overscroll is measured from here, not from downY.
     */
    private float edgeStartY = -1;
    private float startScale;
    private int scrollExtent;
    private int scrollRange;
    private boolean scrollMeasured;
    /**
     * Set by a release with no overscroll; dispatchDraw then bounces once the view is untouched
     * and at an edge.
     */
    private boolean pendingBounce;
    private boolean touching;


    public BouncingScrollView(Context context) {
        super(context);
        initBouncing(context);
    }

    public BouncingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBouncing(context);
    }

    public BouncingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBouncing(context);
        
    }

    
    private void initBouncing(Context context) {
        // LG devices and API 13 and above never bounce.
        if ("lge".equalsIgnoreCase(Build.MANUFACTURER) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            this.bouncingEnabled = false;
        } else {
            this.bouncingEnabled = true;
        }
        Log.logToSinks("BouncingScrollView: init: useBouncingOnThisInstance=",bouncingEnabled);
    }
   
    
    /**
     * Re-reads whether bouncing is used on this device.
     */
    public void init() {
        // Can turn bouncing back on after disableBouncing, since it recomputes the flag from the
        // device alone.
        initBouncing(getContext());
    }

    /**
     *  Turns bouncing off for this instance.
     */
    public void disableBouncing() {
        Log.logToSinks("BouncingScrollView: disableBouncing");
        bouncingEnabled = false;
    }

    
    @Override
    public void dispatchDraw(Canvas canvas) {
        if (!bouncingEnabled) {
            super.dispatchDraw(canvas);
            return;
        }
        
        // Bounce back eases scale from startScale toward 1 over 200 ms, e.g. startScale 1.1 at
        // interpolated position 0.5 gives 1.05; when time runs out scale drops to 0.
        if (bouncingBack) {
            long timeSpent = System.currentTimeMillis() - startTime;
            if (timeSpent < BOUNCE_IN_TIME) {
                float animPos = interpolator.getInterpolation(timeSpent / (float) BOUNCE_IN_TIME);
                float startDiff = startScale - 1f;
                scale = 1f + (startDiff * (1f-animPos));
            } else {
                scale = 0f;
                bouncingBack = false;
            }
        } else if (bouncingForward) {
            long timeSpent = System.currentTimeMillis() - startTime;
            if (timeSpent < BOUNCE_OUT_TIME) {
                float animPos = interpolator.getInterpolation(timeSpent / (float) BOUNCE_OUT_TIME);
                float startDiff = startScale - 1f;
                float scalePos = startDiff * animPos;
                scale = 1f + scalePos;
            } else {
                bouncingForward = false;
                bouncingBack = true;
                startTime = System.currentTimeMillis();
            }
        } else if (!touching && pendingBounce && isAtEdge()) {
            pendingBounce = false;
            startBounce();
        }
        
        // Only scales above 1 translate; 0 and exactly 1 leave the canvas as it is.
        if (scale > 1.0) {
            Matrix m = canvas.getMatrix();
            float yTrans = ((scale - 1f) / OVERSCROLL_MODIFIER) * 200f;
            yTrans *= direction;
            m.postTranslate(0f, yTrans);
            canvas.setMatrix(m);
        }

        super.dispatchDraw(canvas);
        
        if (scale > 0f) {
            Matrix m = canvas.getMatrix();
            m.postTranslate(0f, 0f);
            canvas.setMatrix(m);
        }
        
        // Keeps frames coming while a timed phase runs; each frame advances the animation by
        // wall-clock time.
        if (bouncingBack || bouncingForward) {
            this.invalidate();
        }
    }

    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (!bouncingEnabled) return super.onTouchEvent(ev);
            
            int action = ev.getAction();
            // Extent and range are measured once, on the first touch. The bottom check also uses
            // the current extent if it is larger, and the current range, which grows with the
            // content.
            if (!scrollMeasured) {
                this.scrollExtent = this.computeVerticalScrollExtent();
                this.scrollRange = computeVerticalScrollRange();
                scrollMeasured = true;
            }
            if (action == MotionEvent.ACTION_DOWN) {
                // Only the first DOWN of a gesture sets downY; it stays until release resets it to
                // -1.
                if (downY < 0) downY = ev.getY();
                touching = true;
                
            } else if (action == MotionEvent.ACTION_MOVE) {
                // If no DOWN was seen, the first MOVE becomes the start point.
                if (downY < 0) downY = ev.getY();
                int yScr = this.computeVerticalScrollOffset();
                
                float moveDistance = ev.getY() - downY;

                // Top edge: offset 0 and a net downward drag since the gesture began.
                if (yScr == 0 && moveDistance > 0) {
                    // Measuring from where the edge was first hit keeps the part of the drag that
                    // scrolled the content out of the overscroll.
                    if (edgeStartY < 0) edgeStartY = ev.getY();
                    scale = ((ev.getY() - edgeStartY) / OVERSCROLL_FACTOR)*OVERSCROLL_MODIFIER + 1f;
                    direction = 1f;
                    invalidate();
                    
                } else if ((yScr + Math.max(scrollExtent, this.computeVerticalScrollExtent()) >= this.computeVerticalScrollRange()) && moveDistance < 0) {
                    // Bottom edge reached while the finger moves up; abs is needed because the
                    // distance is negative here.
                    if (edgeStartY < 0) edgeStartY = ev.getY();
                    scale = ((Math.abs(ev.getY() - edgeStartY) / OVERSCROLL_FACTOR)*OVERSCROLL_MODIFIER) + 1f;
                    direction = -1f;
                    invalidate();
                } else {
                    // Leaving the edge drops scale to 0 but keeps edgeStartY, so returning to the
                    // edge in the same gesture resumes from the old start point.
                    scale = 0f;
                }
                
            } else {
                // ACTION_UP, ACTION_CANCEL and any other action

                touching = false;
                downY = -1f;
                edgeStartY = -1f;
                // A release while overscrolled bounces back from the current scale; otherwise
                // dispatchDraw bounces later if scrolling reaches an edge.
                if (scale > 1.0) {
                    bouncingBack = true;
                    startTime = System.currentTimeMillis();
                    startScale = scale;
                    invalidate();
                } else {
                    pendingBounce = true;
                }
            }
            // While overscrolled the event is consumed, so ScrollView does not also scroll the
            // content.
            if (scale > 1.0) {
                return true;
            }
            return super.onTouchEvent(ev);
        } catch (Throwable e) {
            // Any exception, including one from ScrollView, is printed and the event reported as
            // unhandled.
            e.printStackTrace();
        }
        return false;
    }


    /**
     * True at the top, or when offset plus the current extent reaches the range; unlike
     * onTouchEvent it ignores the extent measured on first touch.
     */
    private boolean isAtEdge() {
        boolean atEdge = false;
        
        int yScr = this.computeVerticalScrollOffset();
        if (yScr == 0) {
            atEdge = true;
        } else {
            int range = this.computeVerticalScrollRange();
            if (yScr + this.computeVerticalScrollExtent() >= range) {
                atEdge = true;
            }
        }
        
        return atEdge;
    }
    

    public boolean isAtTop() {
        int yScr = this.computeVerticalScrollOffset();
        return (yScr == 0);
    }
    
    
    public boolean isAtBottom() {
        int yScr = this.computeVerticalScrollOffset();
        int range = this.computeVerticalScrollRange();
        return (yScr + this.computeVerticalScrollExtent() >= range);
    }


    /**
     * Sets up the bounce-out phase toward scale 1.05; any nonzero offset counts as the bottom
     * edge, so direction becomes -1.
     */
    private void startBounce() {

        bouncingForward = true;
        startTime = System.currentTimeMillis();
        startScale = (BOUNCE_MAX) + 1f;

        if (this.computeVerticalScrollOffset() == 0)
            direction = 1f;
        else
            direction = -1f;
    }
}
