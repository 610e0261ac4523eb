/*
 * Animation callback for the feedback activity's checkboxLayout that acts only at animation end.
 * INVISIBLE keeps its layout space, so the surrounding views keep their positions after it hides.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the checkbox layout once its hide animation ends.
 */
class FeedBackCallHideOListener implements Animation.AnimationListener {
      final FeedBackCallActivity activity;

   FeedBackCallHideOListener(FeedBackCallActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onAnimationStart(Animation animation) {
   }

   @Override
   public void onAnimationEnd(Animation animation) {
      this.activity.checkboxLayout.setVisibility(View.INVISIBLE);
   }

   @Override
   public void onAnimationRepeat(Animation animation) {
   }
}
