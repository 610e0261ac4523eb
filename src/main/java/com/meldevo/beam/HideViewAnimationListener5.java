/*
 * When its animation ends, sets the activity's selected-item options view to GONE if it is not
 * already, so the view leaves the layout after animating out. Start and repeat are ignored.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

class HideViewAnimationListener5 implements Animation.AnimationListener {
    
    final ChatActivity activity;
    
    HideViewAnimationListener5(ChatActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        if (activity.selectedItemOptionsView.getVisibility() != View.GONE) {
            activity.selectedItemOptionsView.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
    
    @Override
    public void onAnimationStart(Animation animation) {
    }
}
