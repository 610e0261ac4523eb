/*
 * Final step of closing GroupChatMembersFragment: when the background fade ends, the background is
 * hidden and the back stack is popped to remove the overlay.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

class PopBackAnimationListener2 implements Animation.AnimationListener
{
   final GroupChatMembersFragment fragment;

   PopBackAnimationListener2(GroupChatMembersFragment fragment) {
      this.fragment = fragment;
   }
   @Override
   public void onAnimationEnd(Animation animation) {
      fragment.backgroundLayout.setVisibility(View.INVISIBLE);
      // Skips the pop when the fragment has detached during the animation.
      if (fragment.getActivity() != null) {
         fragment.getActivity().getSupportFragmentManager().popBackStack();
      }
   }

   @Override
   public void onAnimationRepeat(Animation animation) {

   }

   @Override
   public void onAnimationStart(Animation animation) {

   }
}
