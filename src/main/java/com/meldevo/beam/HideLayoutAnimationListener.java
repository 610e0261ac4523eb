/*
 * Animation listener that makes the fragment's numberSubarea invisible once the animation ends.
 * INVISIBLE keeps the view's layout space, unlike GONE. Start and repeat events are ignored.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

class HideLayoutAnimationListener implements Animation.AnimationListener
{
    final CallLogDetailFragment fragment;

    HideLayoutAnimationListener(CallLogDetailFragment callLogDetailFragment)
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
        fragment.numberSubarea.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }
}
