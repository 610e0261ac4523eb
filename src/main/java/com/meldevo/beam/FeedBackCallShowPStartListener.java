/*
 * Sets the feedback activity's commentLayout to VISIBLE when the animation starts, so the entrance
 * animation can be seen; the end and repeat callbacks do nothing.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

class FeedBackCallShowPStartListener implements Animation.AnimationListener {
      final FeedBackCallActivity activity;

   FeedBackCallShowPStartListener(FeedBackCallActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onAnimationStart(Animation animation) {
      this.activity.commentLayout.setVisibility(View.VISIBLE);
   }

   @Override
   public void onAnimationEnd(Animation animation) {
   }

   @Override
   public void onAnimationRepeat(Animation animation) {
   }
}
