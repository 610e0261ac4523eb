package com.meldevo.beam;

import android.view.animation.Animation;

/**
 * When the background of the call log details has faded out, the fragment is removed and its
 * back stack entry popped.
 */
class CallLogFadeOutEndListener implements Animation.AnimationListener {

    final CallLogDetailFragment fragment;

    CallLogFadeOutEndListener(CallLogDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        // Skipped once the fragment is detached, because there is no fragment manager to use.
        if (fragment.getActivity() != null) {
            fragment.getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            fragment.getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
