/*
 * Makes the feedback activity's checkboxLayout visible at animation start, so it shows for the
 * whole show animation and not only once the animation has finished.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

class FeedBackCallShowOListener implements Animation.AnimationListener {
      final FeedBackCallActivity activity;

   FeedBackCallShowOListener(FeedBackCallActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onAnimationStart(Animation animation) {
      this.activity.checkboxLayout.setVisibility(View.VISIBLE);
   }

   @Override
   public void onAnimationEnd(Animation animation) {
   }

   @Override
   public void onAnimationRepeat(Animation animation) {
   }
}
