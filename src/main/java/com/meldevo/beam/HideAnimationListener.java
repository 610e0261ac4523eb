/*
 * Animation callback that, once the hide animation ends, makes the fragment's not-connected area
 * invisible and non-clickable. Start and repeat events are ignored.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

class HideAnimationListener implements Animation.AnimationListener {
    final ProfileListFragment screen;

    HideAnimationListener(ProfileListFragment screen) {
        this.screen = screen;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // INVISIBLE keeps the area's layout space. setClickable(false) stops the hidden area from
        // taking taps.
        screen.notConnectedArea.setVisibility(View.INVISIBLE);
        screen.notConnectedArea.setClickable(false);
    }
}
