/*
 * Gives the same end state as BottomBarHideAndStopListener but leaves the voice note view running.
 * The cleared bar gets a bottom margin of minus slideDistanceDp, converted to pixels, which moves
 * it off the bottom edge.
 */
package com.meldevo.beam;

import android.view.ViewGroup;
import android.view.animation.Animation;

class BottomBarHideAnimationListener implements Animation.AnimationListener {
    
    final ChatActivity activity;
    
    BottomBarHideAnimationListener(ChatActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        // Once the animation is cleared, the margin is the only thing positioning the bar.
        activity.chatBottomBarLayout.clearAnimation();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) activity.chatBottomBarLayout
                .getLayoutParams();
        lp.bottomMargin = activity.dpToPx(-ChatActivity.slideDistanceDp);
        activity.chatBottomBarLayout.requestLayout();
    }
    
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
    
    @Override
    public void onAnimationStart(Animation animation) {
    }
}
