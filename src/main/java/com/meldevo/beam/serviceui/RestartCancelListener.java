package com.meldevo.beam.serviceui;

import android.content.DialogInterface;

/**
 * Cancels the restart.
 */
class RestartCancelListener implements DialogInterface.OnClickListener {
   final ServiceSettingsActivity activity;

   RestartCancelListener( final ServiceSettingsActivity activity ) {
      this.activity = activity;
   }

   /**
    * Nothing changes. restartNeeded keeps whatever value it already had.
    */
   public void onClick( final DialogInterface dialog, final int index ) {
      // The dialog just goes away and nothing else happens.
   }
}
