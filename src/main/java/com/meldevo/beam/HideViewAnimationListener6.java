/*
 * When the animation ends, sets the given view to GONE first and then refreshes
 * MyLocationActivity's show-group button, so the button state reflects the hidden view.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

class HideViewAnimationListener6 extends BaseAnimationListener {
    final MyLocationActivity activity;
    final View view;

    HideViewAnimationListener6(MyLocationActivity activity, View view) {
        super(activity);
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.view.setVisibility(View.GONE);
        this.activity.refreshShowGroupButton();
    }
}
