/*
 * Finishes the held activity when the animation ends and ignores the other callbacks; activity
 * must be set before the animation ends.
 */
package com.meldevo.portal.android.views;

import android.app.Activity;
import android.view.animation.Animation;

public class FinishActivityAnimationListener implements Animation.AnimationListener {
	Activity activity;

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.finish();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
