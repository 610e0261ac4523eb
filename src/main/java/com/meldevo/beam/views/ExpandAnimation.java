/*
 * Animates a view's bottom margin linearly from startMargin to endMargin by changing its
 * LinearLayout params and requesting a layout on each frame, and can hide the view with GONE when
 * done. isFinished makes sure the final step runs only once.
 */
package com.meldevo.beam.views;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ExpandAnimation extends Animation {

    private View target;
    private boolean hideOnEnd;
    private boolean isFinished;
    private int startMargin;
    private int endMargin;
    private LinearLayout.LayoutParams layoutParams;

    public ExpandAnimation(View target, int startMargin, int endMargin, boolean hideOnEnd) {
        this.target = target;
        // The target must be a child of a LinearLayout, or this cast throws.
        this.layoutParams = (LinearLayout.LayoutParams) target.getLayoutParams();
        this.startMargin = startMargin;
        this.endMargin = endMargin;
        this.hideOnEnd = hideOnEnd;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.f) {
            // For example, with startMargin 0 and endMargin -200, an interpolated time of 0.25
            // gives 0 + (int)(-200 * 0.25) = -50.
            layoutParams.bottomMargin = startMargin + (int) ((endMargin - startMargin) * interpolatedTime);
            target.requestLayout();
        } else if (!isFinished) {
            layoutParams.bottomMargin = endMargin;
            target.requestLayout();
            if (hideOnEnd) {
                target.setVisibility(View.GONE);
            }
            isFinished = true;
        }
    }

}
