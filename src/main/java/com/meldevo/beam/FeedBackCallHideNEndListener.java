/*
 * Animation callback for the feedback activity's starsLayout; only the end event acts. INVISIBLE,
 * unlike GONE, keeps the layout's space reserved, so the surrounding views don't shift when it
 * hides.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the stars layout once its hide animation ends.
 */
class FeedBackCallHideNEndListener implements Animation.AnimationListener {
      final FeedBackCallActivity activity;

   FeedBackCallHideNEndListener(FeedBackCallActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onAnimationEnd(Animation animation) {
      this.activity.starsLayout.setVisibility(View.INVISIBLE);
   }

   @Override
   public void onAnimationRepeat(Animation animation) {
   }

   @Override
   public void onAnimationStart(Animation animation) {
   }
}
