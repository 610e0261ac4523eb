/*
 * Handles a service capabilities update for the overlay activity: it either finishes the activity
 * so it reloads, or refreshes its capabilities in place with visible true.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class ServiceCapsUpdateTask extends RunnableTask {
      final boolean isUpdate;
      final DialerNativeOverlayActivity activity;

   ServiceCapsUpdateTask(DialerNativeOverlayActivity activity, boolean isUpdate) {
      this.activity = activity;
      this.isUpdate = isUpdate;
   }

   @Override
   public void doRun() {
      // It reloads only when isUpdate is false, the call sets reloadOnCapsUpdate and no reload is
      // pending; setting pending first blocks a second reload.
      if (!this.isUpdate && this.activity.call.reloadOnCapsUpdate && !this.activity.pending) {
         Log.logToSinks("DialerNativeOverlayActivity: onServiceCapsUpdated: reload overlay to let phone app refresh itself");
         this.activity.pending = true;
         this.activity.finish();
      } else {
         this.activity.refreshCapabilities(true);
      }

   }
}
