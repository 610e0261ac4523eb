/*
 * Animation callback that disables the given view once its animation ends, so the view stays shown
 * but stops taking clicks; start and repeat do nothing.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

class DisableViewAnimationListener implements Animation.AnimationListener {
    final DialerInCallActivity activity;
    final View view;

    DisableViewAnimationListener(DialerInCallActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setEnabled(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
