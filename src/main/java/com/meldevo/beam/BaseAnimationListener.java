package com.meldevo.beam;

import android.app.Activity;
import android.view.animation.Animation;

/**
 * Animation listener whose callbacks do nothing; subclasses override only the ones they need
 * (HideAnimationListener2 and HideViewAnimationListener6 override onAnimationEnd).
 */
abstract class BaseAnimationListener implements Animation.AnimationListener {
    final Activity owner;

    BaseAnimationListener(Activity owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
