package com.meldevo.portal.android.views;

import android.view.View;
import android.view.animation.Animation;

/**
 * Animation listener that sets a target view's visibility at animation start and end, where -1 in
 * either field skips that change. The fields are set directly from this package; left at 0 they
 * apply View.VISIBLE.
 */
public class AnimationVisControl implements Animation.AnimationListener {
    View target;
    
    int startVisibility;
    int endVisibility;

    
    @Override
    public void onAnimationEnd(Animation animation) {
        if (endVisibility != -1) {
            target.setVisibility(endVisibility);
        }
    }

    
    @Override
    public void onAnimationStart(Animation animation) {
        if (startVisibility != -1) {
            target.setVisibility(startVisibility);
        }
    }

    
    @Override
    public void onAnimationRepeat(Animation animation) {
        // Do nothing
    }
}
