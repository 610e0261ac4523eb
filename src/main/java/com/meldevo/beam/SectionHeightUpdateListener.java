/*
 * Applies each animated integer from a ValueAnimator as the section's layout height and sets the
 * params back, so the section is laid out again at the new height on each update.
 */
package com.meldevo.beam;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

class SectionHeightUpdateListener implements
		ValueAnimator.AnimatorUpdateListener {
	final UserInfoFragment fragment;
	final View section;

	SectionHeightUpdateListener(UserInfoFragment fragment, View section) {
		this.fragment = fragment;
		this.section = section;
	}

	public void onAnimationUpdate(ValueAnimator animation) {
		int val = ((Integer) animation.getAnimatedValue()).intValue();
		ViewGroup.LayoutParams layoutParams = this.section.getLayoutParams();
		layoutParams.height = val;
		this.section.setLayoutParams(layoutParams);
	}
}
