/*
 * Waits for the picker's slide-out animation to end, then pops the activity's support fragment
 * back stack, doing nothing if there is no activity or fragment manager.
 */
package com.meldevo.beam;

import android.view.animation.Animation;

class UriPickerAnimationListener implements Animation.AnimationListener {
	final UriPickerFragment picker;
	UriPickerAnimationListener(UriPickerFragment picker){
		this.picker = picker;
	}
	public void onAnimationStart(Animation animation) {
		
	}
	public void onAnimationRepeat(Animation animation) {
		
	}
	public void onAnimationEnd(Animation animation) {
		if(picker.getActivity() != null && picker.getActivity().getSupportFragmentManager() != null)
				picker.getActivity().getSupportFragmentManager().popBackStack();
	}
}
