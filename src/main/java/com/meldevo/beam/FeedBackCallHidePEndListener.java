/*
 * Animation callback for the feedback activity's commentLayout; only the end event acts.
 * INVISIBLE, unlike GONE, keeps the layout's space reserved, so other views don't shift when it
 * hides.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the comment layout once its hide animation ends.
 */
class FeedBackCallHidePEndListener implements Animation.AnimationListener {
      final FeedBackCallActivity activity;

   FeedBackCallHidePEndListener(FeedBackCallActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onAnimationEnd(Animation animation) {
      this.activity.commentLayout.setVisibility(View.INVISIBLE);
   }

   @Override
   public void onAnimationRepeat(Animation animation) {
   }

   @Override
   public void onAnimationStart(Animation animation) {
   }
}
