/*
 * Hides the pager's top-bar and main dim overlays when the animation it listens to ends. The
 * repeat and start callbacks do nothing.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

class HideViewsAnimationListener implements Animation.AnimationListener {
final HomeActivityPager pager;

HideViewsAnimationListener(HomeActivityPager pager) {
	this.pager = pager;
}

/*
 * (non-Javadoc)
 *
 * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(
 *      android.view.animation.Animation)
 */

@Override
public void onAnimationEnd(Animation animation) {
	// Done at the end rather than at the start, so the overlays stay visible while the animation
	// plays; GONE also removes them from the layout.
	pager.topBarDimOverlay.setVisibility(View.GONE);
	pager.mainDimOverlay.setVisibility(View.GONE);
}

/*
 * (non-Javadoc)
 *
 * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(
 *      android.view.animation.Animation)
 */

@Override
public void onAnimationRepeat(Animation animation) {
}

/*
 * (non-Javadoc)
 *
 * @see android.view.animation.Animation.AnimationListener#onAnimationStart(
 *      android.view.animation.Animation)
 */

@Override
public void onAnimationStart(Animation animation) {
}
}
