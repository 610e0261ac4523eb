/*
 * At the end of a hide animation, the bottom bar is parked below the screen by a negative bottom
 * margin of slideDistanceDp, and the voice note view is stopped. Start and repeat do nothing.
 */
package com.meldevo.beam;

import android.view.ViewGroup;
import android.view.animation.Animation;

class BottomBarHideAndStopListener implements Animation.AnimationListener {
    
    final ChatActivity activity;
    
    BottomBarHideAndStopListener(ChatActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        activity.chatBottomBarLayout.clearAnimation();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) activity.chatBottomBarLayout
                .getLayoutParams();
        // dpToPx of the negated distance gives a negative pixel margin, which pushes the bar down
        // by that amount.
        lp.bottomMargin = activity.dpToPx(-ChatActivity.slideDistanceDp);
        activity.chatBottomBarLayout.requestLayout();
        activity.voiceNoteView.stop();
    }
    
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
    
    @Override
    public void onAnimationStart(Animation animation) {
    }
}
