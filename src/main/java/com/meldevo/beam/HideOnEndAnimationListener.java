/*
 * Animation listener that hides the fragment's rootFull view with INVISIBLE when the animation
 * ends; start and repeat events are ignored.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

class HideOnEndAnimationListener implements Animation.AnimationListener
{
    final CallLogDetailFragment fragment;

    HideOnEndAnimationListener(CallLogDetailFragment callLogDetailFragment)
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
        // rootFull can be null when the animation ends, so it is checked before use and the end
        // event then does nothing.
        if (fragment.rootFull != null)
        {
            fragment.rootFull.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }
}
