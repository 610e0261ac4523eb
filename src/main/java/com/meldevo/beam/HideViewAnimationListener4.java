/*
 * Animation listener that, when a hide animation ends, sets both the given view and the activity's
 * contact area to GONE.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

class HideViewAnimationListener4 implements Animation.AnimationListener {

    HideViewAnimationListener4(VideoCallActivity owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    final VideoCallActivity owner;
    final View view;

    @Override
    public void onAnimationStart(Animation animation) {
        //no op
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Hidden at the end rather than the start, so the view stays visible while the animation
        // plays on it.
        view.setVisibility(View.GONE);
        owner.contactArea.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        //no op
    }
}
