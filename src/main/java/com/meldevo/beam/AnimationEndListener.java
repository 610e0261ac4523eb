package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

import com.technologyservices.cme.R;

/**
 * The overlay action bar stays shown once its slide-in is over (the slide-out counterpart,
 * AnimationListenerHideWhenOver, hides it).
 */
class AnimationEndListener implements Animation.AnimationListener {

	final DialerNativeOverlayActivity activity;

	AnimationEndListener(DialerNativeOverlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		final View actionBar = activity.findViewById(R.id.overlay_action_bar);
		if (actionBar != null) {
			actionBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
