package com.meldevo.beam;

import android.view.animation.Animation;

/**
 * Runs when the keypad option picker has slid out: removes the picker and pops the back stack.
 */
class DismissAnimationListener implements Animation.AnimationListener {

    final KeypadOptionPickerFragment fragment;

    DismissAnimationListener(KeypadOptionPickerFragment fragment) {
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
