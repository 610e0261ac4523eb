/*
 * Listens to an animation on the options picker fragment. When the animation ends, it notifies the
 * fragment's listener, removes the fragment, and pops the back stack.
 */
package com.meldevo.beam;

import android.view.animation.Animation;

class FadeOutEndListener implements Animation.AnimationListener {

    final OptionsPickerFragment fragment;

    FadeOutEndListener(OptionsPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {}
    
    @Override
    public void onAnimationEnd(Animation animation) {
        // The listener field may be null when no callback was set; in that case only the
        // notification is skipped and the removal below still runs.
        if (fragment.listener != null) {
            fragment.listener.onFinished();
        }
        // getActivity() is null once the fragment is detached, and then there is no fragment
        // manager to remove it from.
        if (fragment.getActivity() != null) {
            fragment.getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            fragment.getActivity().getSupportFragmentManager().popBackStack();
        }
    }
    
    @Override
    public void onAnimationRepeat(Animation animation) {}
}
