/*
 * Colors the owner's target view with each animated value, which the ARGB evaluator supplies as an
 * int color.
 */
package com.meldevo.utils;

import android.animation.ValueAnimator;

class BackgroundAnimationListener implements ValueAnimator.AnimatorUpdateListener {

	BackgroundAnimationListener(DraggableTouchListener listener) {
		this.owner = listener;
	}

	final DraggableTouchListener owner;

	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {
		int color = (int) valueAnimator.getAnimatedValue();
		owner.targetView.setBackgroundColor(color);
	}
}
