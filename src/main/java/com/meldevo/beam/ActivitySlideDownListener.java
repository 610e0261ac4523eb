package com.meldevo.beam;

import android.view.animation.Animation;

/**
 * Closes the contact card screen once its footer has slid down (ContactCardActivity.animateOut).
 */
class ActivitySlideDownListener implements Animation.AnimationListener {

    final ContactCardActivity activity;

    ActivitySlideDownListener(ContactCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
