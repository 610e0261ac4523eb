/*
 * Second step of opening the members overlay: when the background fade ends, it starts the
 * slide_right_center animation on the content panel.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.technologyservices.cme.R;

class SlideInAnimationListener2 implements Animation.AnimationListener
{
   final GroupChatMembersFragment fragment;

   SlideInAnimationListener2(GroupChatMembersFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onAnimationEnd(Animation animation) {
      // This needs a live activity context. The fragment may have detached before the fade ended.
      if (fragment.getActivity() == null) {
         return;
      }
      Animation fade = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.slide_right_center);
      fragment.contentLayout.setAnimation(fade);
      // Visibility is set before the animation starts, so the panel is drawn while the slide runs.
      fragment.contentLayout.setVisibility(View.VISIBLE);

      fade.start();

   }

   @Override
   public void onAnimationRepeat(Animation animation) {

   }

   @Override
   public void onAnimationStart(Animation animation) {

   }
}
