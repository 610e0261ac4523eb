/*
 * End-of-animation callback for the in-call activity: it makes the given view INVISIBLE and sets
 * the selected state of keypadTopBarBg to the flag given at construction.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

final class HideViewAnimationListener3 implements Animation.AnimationListener {
    final DialerInCallActivity activity;
    final View view;
    final boolean selected;

    public HideViewAnimationListener3(DialerInCallActivity activity, boolean selected, View view) {
        this.activity = activity;
        this.view = view;
        this.selected = selected;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.view.setVisibility(View.INVISIBLE);
        // Because selected is set only after the view is hidden, the bar's look changes together
        // with the view's disappearance.
        this.activity.keypadTopBarBg.setSelected(this.selected);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
