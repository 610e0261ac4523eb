package com.meldevo.beam;

import android.animation.Animator;
import android.view.View;

/**
 * Ends the collapse of a contact card section: once the height has reached zero the section is
 * hidden (expand makes it visible again).
 */
class CollapseListener implements Animator.AnimatorListener {
    final UserInfoFragment fragment;
    final View collapseView;

    CollapseListener(UserInfoFragment fragment, View collapseView) {
        this.fragment = fragment;
        this.collapseView = collapseView;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        collapseView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
