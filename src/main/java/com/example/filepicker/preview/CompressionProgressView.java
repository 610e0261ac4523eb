package com.example.filepicker.preview;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws DOTCOUNT dots evenly on a circle and pulses them one after another. start must run before
 * the first draw, because it creates the dots that drawDots reads.
 */
public class CompressionProgressView extends View {
    /** The number of dots that are used to generate the animation. */
    final private int DOTCOUNT = 8;
    final private int DEFAULT_RADIUS = 100;
    final private int DEFAULT_COLOR = 0xFFFFFFFF;  // Color.WHITE;
    private List<SpinnerDot> dots;
    private int radius = DEFAULT_RADIUS;
    private int color = DEFAULT_COLOR;
    /**
     * List of {@link ObjectAnimator} objects that will be run
     * on the animated dots of the spinner.
     */
    private List<ObjectAnimator> radiusAnimators;
    private List<ObjectAnimator> alphaAnimators;

    int currentIndex = 0;

    public CompressionProgressView(Context context) {
        super(context);
    }

    public CompressionProgressView(Context context, int color) {
        super(context);
        this.color = color;
    }

    private void initAnimators() {
        dots = new ArrayList<>();
        radiusAnimators = new ArrayList<>();
        alphaAnimators = new ArrayList<>();

        // the spinner dots start mostly transparent
        float defAlpha = 0.25f;

        int color = this.color;
        // White, which is also the default color, is drawn as black.
        if (color == Color.WHITE) color = Color.BLACK;

        float defaultRadius = 20f;
        float maxRadius = 35;

        for (int i = 0; i < DOTCOUNT; i++) {

            // Each dot has its radius and alpha animators at the same index, so currentIndex
            // selects all three.
            dots.add(new SpinnerDot(this, defAlpha, color, defaultRadius, maxRadius));

            PropertyValuesHolder radiusFrames =
                    PropertyValuesHolder.ofKeyframe(
                            "radius",
                            Keyframe.ofFloat(0f, defaultRadius),
                            Keyframe.ofFloat(1f, maxRadius),
                            Keyframe.ofFloat(0.5f, maxRadius));
            ObjectAnimator radiusAnim = ObjectAnimator.ofPropertyValuesHolder(dots.get(i), radiusFrames);
            radiusAnim.setInterpolator(new LinearInterpolator());
            // With one REVERSE repeat, a run lasts 600 ms: 300 ms growing, then 300 ms back.
            radiusAnim.setDuration(300);
            radiusAnim.setRepeatMode(ValueAnimator.REVERSE);
            radiusAnim.setRepeatCount(1);      //play the radius animation twice
            radiusAnimators.add(radiusAnim);

            //alpha animators
            PropertyValuesHolder alphaFrames =
                    PropertyValuesHolder.ofKeyframe("alpha",
                            Keyframe.ofFloat(0f, defAlpha),
                            Keyframe.ofFloat(1f, 1f),
                            Keyframe.ofFloat(0.5f, 1f));            //alpha must stay full at mid animation

            ObjectAnimator alphaAnim = ObjectAnimator.ofPropertyValuesHolder(dots.get(i), alphaFrames);
            alphaAnim.setInterpolator(new LinearInterpolator());
            alphaAnim.setDuration(300);
            alphaAnim.setRepeatMode(ValueAnimator.REVERSE);
            alphaAnim.setRepeatCount(1);      //play the alpha animation twice

            alphaAnimators.add(alphaAnim);
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //translate to the center of the canvas, where the spinner position must be
        canvas.translate(getWidth() / 2, getHeight() / 2);

        Paint paint = new Paint();

        //for every available dot
        drawDots(canvas, paint);
    }
    /**
     * Renders dots on the given canvas according their current parameters
     *
     * @param canvas The canvas that will be used to render the dots
     * @param paint  The paint object to use for rendering the dots
     */
    private void drawDots(Canvas canvas, Paint paint) {
        for (int p = 0; p < DOTCOUNT; p++) {
            //get x,y coordinates based on the radius and the dot index
            final double radians = Math.PI / 180 * (360 / 8 * p);
            final float x = (float) (radius * Math.cos(radians));
            final float y = (float) (radius * Math.sin(radians));

            //get the data from the dot
            final SpinnerDot dot = dots.get(p);
            float rad = dot.getRadius();
            float alpha = dot.getAlpha();
            paint.setColor(dot.getColor());
            // Alpha is scaled from 0..1 to 0..255, so the resting 0.25 gives 63.
            paint.setAlpha((int) (255 * alpha));
            //draw the dot in canvas
            canvas.drawCircle(x, y, rad, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The size comes from the layout params, not from the measure specs.
        int h = getLayoutParams().height;
        int w = getLayoutParams().width;

        //the dots are placed on a circle fitting the smaller side
        radius = Math.min(w, h) / 2 - 35;

        // Subtracting 35, the largest dot radius, keeps every dot inside the smaller side. For
        // example, 200x300 gives 100 - 35 = 65.
        setMeasuredDimension(w, h);
    }


    public void start() {
        initAnimators();

        //init a repeating animation whose repeats step through the dots
        Animation an = new SpinnerAnimation(this);
        // At 135 ms per dot, one sweep over all 8 dots takes 1080 ms. Each 600 ms dot run overlaps
        // the next four or five dots.
        an.setDuration(1080 / 8);     // time spent on each dot

        an.setRepeatCount(Animation.INFINITE);                  //set infinite repeat on it
        an.setInterpolator(new LinearInterpolator());           //set a linear interpolator to avoid acceleration/deceleration on it
        an.setAnimationListener(new SpinnerRepeatListener(this));

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(an);
        startAnimation(set);
    }

    /**
     * Simply animates the current dot
     */
    final void animateCurrent() {
        // Size and opacity start together so they stay in step.
        radiusAnimators.get(currentIndex).start();
        alphaAnimators.get(currentIndex).start();
    }
}
