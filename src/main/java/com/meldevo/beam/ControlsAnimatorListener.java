/*
 * Listens to the contact transition animator. When it starts, the full-size incoming video view is
 * hidden. When it ends or is cancelled, the activity drops its animator reference, hides the video
 * button, shows the mini incoming and outgoing video views, and releases the full-size incoming
 * view.
 */
package com.meldevo.beam;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ControlsAnimatorListener extends AnimatorListenerAdapter {

    ControlsAnimatorListener(VideoCallActivity owner) {
        this.owner = owner;
    }

    final VideoCallActivity owner;

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        if (owner.videoInView != null) {
            owner.videoInView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The reference is cleared first so the activity no longer sees a running transition. The
        // cancel path repeats the same steps, so a cancelled transition leaves the views in the
        // same final state.
        owner.contactAnimator = null;
        owner.hideVideoButtonAfterTransition();
        if (owner.videoInMiniView != null) {
            owner.videoInMiniView.setVisibility(View.VISIBLE);
        }
        if (owner.videoOutView != null) {
            owner.videoOutView.setVisibility(View.VISIBLE);
        }
        if (owner.videoInView != null) {
            owner.videoInView.release();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        owner.contactAnimator = null;
        owner.hideVideoButtonAfterTransition();
        if (owner.videoInMiniView != null) {
            owner.videoInMiniView.setVisibility(View.VISIBLE);
        }
        if (owner.videoOutView != null) {
            owner.videoOutView.setVisibility(View.VISIBLE);
        }
        if (owner.videoInView != null) {
            owner.videoInView.release();
        }
    }
}
