/*
 * Starts the fragment's banner hide animation only when the sync banner exists and is visible, so
 * a hidden or missing banner is left alone.
 */
package com.meldevo.beam;

import android.view.View;

class StartAnimationRunnable implements Runnable {
    final RecentCallsFragment owner;

    StartAnimationRunnable(RecentCallsFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void run() {
        if (this.owner.syncBanner != null && this.owner.syncBanner.getVisibility() == View.VISIBLE) {
            this.owner.syncBanner.startAnimation(this.owner.hideBannerAnimation);
        }
    }
}
