/*
 * Scrolls the chat list to its end when an animation finishes, and lets the chat activity decide
 * whether that scroll is animated; start and repeat events are ignored.
 */
package com.meldevo.beam;

import android.view.animation.Animation;

class AnimationEndListener2 implements Animation.AnimationListener {

    final ChatActivity activity;

    AnimationEndListener2(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.scrollToEnd(activity.shouldAnimateScroll());
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
