/*
 * Animation listener that makes a view visible when its animation starts and hides it when the
 * animation ends.
 */
package com.meldevo.portal.android.views;

import android.view.View;
import android.view.animation.Animation;

public class AnimationListenerHideWhenOver implements Animation.AnimationListener {

    private final View view;
    private final boolean goneAtEnd;
    
    
    public AnimationListenerHideWhenOver(View container) {
        this.view = container;
        this.goneAtEnd = false;
    }
    
    public AnimationListenerHideWhenOver(View container, boolean goneAtAnimationEnd) {
        this.view = container;
        this.goneAtEnd = goneAtAnimationEnd;
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        // When goneAtEnd is true the view becomes INVISIBLE and keeps its layout space; otherwise,
        // as with the one-argument constructor, it becomes GONE.
        if (goneAtEnd) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    
    @Override
    public void onAnimationStart(Animation animation) {
        view.setVisibility(View.VISIBLE);
    }

    
    @Override
    public void onAnimationRepeat(Animation animation) {
        // Do nothing
    }

}
