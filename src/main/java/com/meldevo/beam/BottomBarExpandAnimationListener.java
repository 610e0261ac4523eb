/*
 * Animation callbacks for expanding the chat bottom bar. The keyboard is hidden as the animation
 * starts. At its end, the hidden-content area is sized to voiceNoteOffsetPx and the bar's bottom
 * margin is reset to 0, so the bar rests fully on screen.
 */
package com.meldevo.beam;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.meldevo.portal.controllers.ActivityTracker;
import com.technologyservices.cme.R;

class BottomBarExpandAnimationListener implements Animation.AnimationListener {
    
    final ChatActivity activity;
    
    BottomBarExpandAnimationListener(ChatActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        // Clearing the animation first means the final position comes from the layout params
        // alone, not from the finished animation.
        activity.chatBottomBarLayout.clearAnimation();
        RelativeLayout bottomView = (RelativeLayout) activity.chatBottomBarLayout
                .findViewById(R.id.chat_bottom_bar_hidden_content);
        ViewGroup.LayoutParams params = bottomView.getLayoutParams();
        
        // The height is changed on the params object in place; the requestLayout below applies it
        // together with the margin.
        params.height = activity.voiceNoteOffsetPx;
        
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) activity.chatBottomBarLayout
                .getLayoutParams();
        lp.bottomMargin = 0;
        activity.chatBottomBarLayout.requestLayout();
    }
    
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
    
    @Override
    public void onAnimationStart(Animation animation) {
        ActivityTracker.hideKeyboardForActivity(activity);
    }
}
