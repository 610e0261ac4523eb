/*
 * When the preceding animation ends, loads the slide-in animation and plays it on the fragment's
 * rootFull view, making that view visible; start and repeat events do nothing.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.technologyservices.cme.R;

class SlideInAnimationListener implements Animation.AnimationListener
{
    final CallLogDetailFragment fragment;

    SlideInAnimationListener(CallLogDetailFragment callLogDetailFragment)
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
        // A detached fragment has no activity to load the animation from, so nothing is shown.
        if (fragment.getActivity() != null)
        {
            Animation animationIn = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.slide_right_center);
            fragment.rootFull.setAnimation(animationIn);
            fragment.rootFull.setVisibility(View.VISIBLE);
            animationIn.start();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }
}
