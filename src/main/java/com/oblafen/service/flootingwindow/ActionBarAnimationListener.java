package com.oblafen.service.flootingwindow;

import android.view.View;
import android.view.animation.Animation;

/**
 * The action bar stays shown once its slide-in is over (the slide-out counterpart hides it).
 */
class ActionBarAnimationListener implements Animation.AnimationListener {

	final DialerNativeOverlayController controller;

	ActionBarAnimationListener(DialerNativeOverlayController controller) {
		this.controller = controller;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		this.controller.actionBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
