package com.meldevo.beam;

import android.animation.Animator;

/**
 * Ends the move of the capability area when the phone numbers are collapsed: the area is left at the
 * target position the animation was heading for.
 */
class PhoneNumbersShowListener implements Animator.AnimatorListener {
    final CallLogDetailFragment fragment;
    final float targetY;

    PhoneNumbersShowListener(CallLogDetailFragment callLogDetailFragment, float targetY) {
        fragment = callLogDetailFragment;
        this.targetY = targetY;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.capArea.setY(targetY);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        fragment.capArea.setY(targetY);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
