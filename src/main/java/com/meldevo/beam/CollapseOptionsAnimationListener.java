package com.meldevo.beam;

import android.support.v4.app.Fragment;
import android.view.animation.Animation;

/**
 * Ends ChatActivity.collapseOptions: once the file transfer options have slid down, their
 * fragment leaves the screen.
 */
class CollapseOptionsAnimationListener implements Animation.AnimationListener {

    final ChatActivity activity;

    CollapseOptionsAnimationListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Fragment fragment = activity.getCurrentFragment();
        if (fragment instanceof FileTransferOptionsFragment) {
            activity.removeFragment(fragment);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
