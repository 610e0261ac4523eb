/*
 * Runnable that calls refreshCapabilities on the overlay activity with the visible flag fixed at
 * construction; DelayedOverlayTask posts it with false.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class OverlayUpdateTask extends RunnableTask {
   final DialerNativeOverlayActivity activity;
   private final boolean visible;

   OverlayUpdateTask(DialerNativeOverlayActivity activity, boolean visible) {
      this.activity = activity;
      this.visible = visible;
   }

   @Override
   public void doRun() {
      this.activity.refreshCapabilities(this.visible);
   }
}
