/*
 * Sets the feedback activity's starsLayout to VISIBLE as soon as the animation starts, so the
 * animated entrance can be seen; the end and repeat callbacks do nothing.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

class FeedBackCallShowNStartListener implements Animation.AnimationListener {
      final FeedBackCallActivity activity;

   FeedBackCallShowNStartListener(FeedBackCallActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onAnimationStart(Animation animation) {
      this.activity.starsLayout.setVisibility(View.VISIBLE);
   }

   @Override
   public void onAnimationEnd(Animation animation) {
   }

   @Override
   public void onAnimationRepeat(Animation animation) {
   }
}
