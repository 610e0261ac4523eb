/*
 * When the animation ends, hides the fragment's content overlay, pops the activity's fragment back
 * stack if popOnEnd is set, and resets overlayHidden to false; start and repeat do nothing.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

class PopBackAnimationListener implements Animation.AnimationListener
{
    final CallLogDetailFragment fragment;
    final boolean popOnEnd;

    PopBackAnimationListener(CallLogDetailFragment callLogDetailFragment, boolean popOnEnd)
    {
        fragment = callLogDetailFragment;
        this.popOnEnd = popOnEnd;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {

    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        try
        {
            fragment.contentOverlay.setVisibility(View.GONE);
            if (popOnEnd)
            {
                fragment.getActivity().getSupportFragmentManager().popBackStack();
            }

            // This is skipped if an earlier step throws, because it sits inside the same try.
            fragment.overlayHidden = false;
        }
        catch (Exception e)
        {
            // Failures, such as getActivity returning null for a detached fragment, are only
            // printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }
}
