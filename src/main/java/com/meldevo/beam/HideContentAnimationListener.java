/*
 * Handles the panel slide-out started by GroupChatMembersFragment.animateClosure. When the slide
 * ends, the content panel is set invisible so it stays hidden while the background fade finishes.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

class HideContentAnimationListener implements Animation.AnimationListener
{
   final GroupChatMembersFragment fragment;

   HideContentAnimationListener(GroupChatMembersFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onAnimationEnd(Animation animation) {
      fragment.contentLayout.setVisibility(View.INVISIBLE);

   }

   @Override
   public void onAnimationRepeat(Animation animation) {

   }

   @Override
   public void onAnimationStart(Animation animation) {

   }
}
