/*
 * Animation listener that makes the given view and the activity's contact area visible as a show
 * animation starts.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

class ShowViewAnimationListener implements Animation.AnimationListener {

    ShowViewAnimationListener(VideoCallActivity owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    final VideoCallActivity owner;
    final View view;

    @Override
    public void onAnimationStart(Animation animation) {
        // Made visible at the start, not the end, so the animation is drawn on a visible view
        // rather than playing before the view appears.
        view.setVisibility(View.VISIBLE);
        owner.contactArea.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // no op
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // no op
    }
}
