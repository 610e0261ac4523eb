/*
 * Chains two animations: when the one it listens to ends, it makes the sign-in pager visible and
 * starts on it the second animation stored at construction. The onAnimationEnd parameter is the
 * finished animation, not the stored field.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

class SignInPageFadeListener implements Animation.AnimationListener {

    final SignInServiceActivity activity;
    final Animation animation;

    SignInPageFadeListener(SignInServiceActivity activity, Animation animation) {
        this.activity = activity;
        this.animation = animation;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.pager.setVisibility(View.VISIBLE);
        activity.pager.startAnimation(this.animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

}
