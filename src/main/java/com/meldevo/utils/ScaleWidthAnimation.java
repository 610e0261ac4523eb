/*
 * Scales a view horizontally while also rewriting its layout width on every frame, interpolating
 * linearly between start and end widths fixed at construction. The factories build grow (0 to 1)
 * and shrink (1 to 0) variants that pivot on the right edge for right-to-left languages and on the
 * left edge otherwise.
 */
package com.meldevo.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

import com.meldevo.beam.UiCommons;

public class ScaleWidthAnimation extends ScaleAnimation {
    private float fromWidth;
    private float toWidth;
    private View targetView;

    public ScaleWidthAnimation(View target, float fromScaleX, float toScaleX, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        super(fromScaleX, toScaleX, 1, 1, pivotXType, pivotXValue, pivotYType, pivotYValue);
        setWidths(target, fromScaleX, toScaleX);
    }

    private void setWidths(View target, float fromScaleX, float toScaleX) {
        targetView = target;
        // For right-to-left text nothing is measured; a fixed base of 10000 times the scale is
        // used, e.g. 0 to 10000 for a grow.
        if (UiCommons.isRtlLanguage()) {
            fromWidth = 10000f * fromScaleX;
            toWidth = 10000f * toScaleX;
        } else {
            // UNSPECIFIED specs give the view's natural width, taken once here, so content set
            // after construction does not change the target widths.
            target.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            fromWidth = target.getMeasuredWidth() * fromScaleX;
            toWidth = target.getMeasuredWidth() * toScaleX;
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // E.g. measured width 200 shrinking from 1 to 0: at interpolatedTime 0.25 the width is
        // 200*0.75 = 150.
        int width = (int) (fromWidth * (1 - interpolatedTime) + toWidth * interpolatedTime);
        Log.log("applyTransformation width:" + width + ", fromWidth=" + fromWidth + ", toWidth=" + toWidth);

        ViewGroup.LayoutParams lp = targetView.getLayoutParams();
        lp.width = width;
        targetView.requestLayout();
    }

    public static Animation createGrowAnimation(View target) {
        if (UiCommons.isRtlLanguage()) {
            return new ScaleWidthAnimation(target, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        }
        return new ScaleWidthAnimation(target, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

    }

    public static Animation createShrinkAnimation(View target) {
        if (UiCommons.isRtlLanguage()) {
            return new ScaleWidthAnimation(target, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        }
        return new ScaleWidthAnimation(target, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

    }
}
