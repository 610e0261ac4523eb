/*
 * Calls refreshCapabilities with false on the overlay activity; it does what OverlayUpdateTask
 * does, with the flag fixed.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class OverlayReloadTask extends RunnableTask {
      final DialerNativeOverlayActivity activity;

   OverlayReloadTask(DialerNativeOverlayActivity activity) {
      this.activity = activity;
   }

   @Override
   public void doRun() {
      this.activity.refreshCapabilities(false);
   }
}
