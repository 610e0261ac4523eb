/*
 * Timer task that moves work from the timer thread onto the overlay's UI handler by posting an
 * OverlayUpdateTask with visible set to false.
 */
package com.meldevo.beam;

import java.util.TimerTask;

class DelayedOverlayTask extends TimerTask {
      final DialerNativeOverlayActivity activity;

   DelayedOverlayTask(DialerNativeOverlayActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      try {
         this.activity.uiHandler.post(new OverlayUpdateTask(this.activity, false));
      } catch (Throwable e) {
         e.printStackTrace();
      }

   }
}
