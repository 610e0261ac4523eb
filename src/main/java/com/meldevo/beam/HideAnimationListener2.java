/*
 * When the animation ends, MyLocationActivity refreshes its show-group button; the other animation
 * callbacks come from BaseAnimationListener.
 */
package com.meldevo.beam;

import android.view.animation.Animation;

class HideAnimationListener2 extends BaseAnimationListener {
    final MyLocationActivity activity;

    HideAnimationListener2(MyLocationActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.refreshShowGroupButton();
    }
}
