/*
 * Confirm button of the restart prompt; clicking it hands off to the activity's restartServices,
 * and the listener holds no other state.
 */
package com.meldevo.beam.serviceui;

import android.content.DialogInterface;

/**
 * Confirm handler.
 */
class RestartConfirmListener implements DialogInterface.OnClickListener {
   final ServiceSettingsActivity activity;

   RestartConfirmListener( final ServiceSettingsActivity activity ) {
      this.activity = activity;
   }

   public void onClick( final DialogInterface dialog, final int index ) {
      activity.restartServices();
   }
}
