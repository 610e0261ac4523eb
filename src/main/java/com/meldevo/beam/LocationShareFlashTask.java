/*
 * UI task that restarts the location share flash animation on the refreshing screen's address
 * icon.
 */
package com.meldevo.beam;

import android.graphics.drawable.AnimationDrawable;

import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class LocationShareFlashTask extends RunnableTask {
   final RefreshProfileTask parent;
  LocationShareFlashTask(RefreshProfileTask parent) {
	  this.parent = parent;
  }
  
  public void doRun(){
    // setBackgroundResource ignores a repeat of the same id, so clearing to 0 first forces a fresh
    // AnimationDrawable to be loaded from its first frame.
    parent.screen.addressIcon.setBackgroundResource(0);
    parent.screen.addressIcon.setBackgroundResource(R.drawable.flash_new_location_share);
    // The cast holds only if the drawable resource is an animation list.
    AnimationDrawable frameAnimation =
        (AnimationDrawable) parent.screen.addressIcon.getBackground();
    frameAnimation.start();
  }
}
