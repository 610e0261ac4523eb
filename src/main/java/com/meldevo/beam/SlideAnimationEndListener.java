/*
 * When the picker's slide-in animation ends, it sets animationPending and populates the list.
 * LoadContentTask2 checks the same flag and populates only if this has already happened.
 */
package com.meldevo.beam;

import android.view.animation.Animation;

class SlideAnimationEndListener
  implements Animation.AnimationListener
{
  final ContactPickerFragment fragment;

  SlideAnimationEndListener(ContactPickerFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onAnimationEnd(Animation animation)
  {
    this.fragment.animationPending = true;
    this.fragment.populateList();
  }

  public void onAnimationRepeat(Animation animation)
  {
  }

  public void onAnimationStart(Animation animation)
  {
  }
}
