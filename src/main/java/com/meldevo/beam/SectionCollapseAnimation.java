package com.meldevo.beam;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class SectionCollapseAnimation extends Animation {
	final View target;
	final UserInfoFragment fragment;
	final int targetHeight;

	SectionCollapseAnimation(UserInfoFragment fragment, View target, int targetHeight) {
		this.fragment = fragment;
		this.target = target;
		this.targetHeight = targetHeight;
	}

	/**
	 * Height grows from 0 toward targetHeight. For example, targetHeight 400 at time 0.25 gives
	 * 100. At exactly 1.0 it switches to WRAP_CONTENT.
	 */
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// wrap content once the animation has finished
		this.target.getLayoutParams().height = (interpolatedTime == 1.0F ? ViewGroup.LayoutParams.WRAP_CONTENT
				: (int) (this.targetHeight * interpolatedTime));

		this.target.requestLayout();
	}

	/**
	 * Tells the framework the view's bounds change, so the layout is redone each frame.
	 */
	public boolean willChangeBounds() {
		return true;
	}
}
