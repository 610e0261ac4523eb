/*
 * Animation callback for the in-call screen. When the animation ends, it removes whichever
 * fragment the activity reports as current at that moment, not the fragment that was showing when
 * the animation began.
 */
package com.meldevo.beam;

import android.view.animation.Animation;

class CallEndAnimationListener implements Animation.AnimationListener {
    final DialerInCallActivity activity;

    CallEndAnimationListener(DialerInCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.removeFragment(activity.getCurrentFragment());
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
