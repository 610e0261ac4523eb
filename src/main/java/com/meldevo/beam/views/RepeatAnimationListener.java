package com.meldevo.beam.views;

import android.view.View;
import android.view.animation.Animation;

/**
 * Starts the animation again on its view each time it ends, so a glow keeps pulsing until the
 * view's animation is cleared.
 */
public class RepeatAnimationListener implements Animation.AnimationListener {

    private final View view;

    public RepeatAnimationListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (view != null && view.getAnimation() == animation) {
            view.startAnimation(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
