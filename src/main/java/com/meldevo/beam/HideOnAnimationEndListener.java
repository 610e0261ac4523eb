/*
 * Once an animation it listens to ends, sets the recent-calls sync banner to GONE, which removes
 * the banner from the layout.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

class HideOnAnimationEndListener implements Animation.AnimationListener {
    final RecentCallsFragment owner;

    HideOnAnimationEndListener(RecentCallsFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The check avoids a redundant visibility change when the banner is already gone.
        if (this.owner.syncBanner.getVisibility() != View.GONE) {
            this.owner.syncBanner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
