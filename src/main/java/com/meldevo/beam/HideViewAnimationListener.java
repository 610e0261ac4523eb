/*
 * Animation listener that makes the fragment's numberDetailsArea invisible when the animation
 * ends, which keeps its layout space; start and repeat events do nothing.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

class HideViewAnimationListener implements Animation.AnimationListener
{
    final CallLogDetailFragment fragment;

    HideViewAnimationListener(CallLogDetailFragment callLogDetailFragment)
    {
        fragment = callLogDetailFragment;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {

    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        fragment.numberDetailsArea.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }
}
