/*
 * Animation listener that hides the given view when its animation ends; start and repeat events
 * are ignored, and no callback uses the stored chat window.
 */
package com.oblafen.service.flootingwindow;

import android.view.View;
import android.view.animation.Animation;

/**
 * Sets the visibility of the view contained in this animation listener
 * to hidden after the animation.
 */
class HideAfterAnimationListener implements Animation.AnimationListener
{
    final FloatingChatWindow window;

    final View view;

    HideAfterAnimationListener(FloatingChatWindow window, View view)
    {
        this.window = window;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        // Do nothing
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // GONE also drops the view from layout, and HintAnimationListener checks for GONE before
        // sliding the content view in again.
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
        // Do nothing
    }
}
