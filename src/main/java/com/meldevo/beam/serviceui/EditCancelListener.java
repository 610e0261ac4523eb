package com.meldevo.beam.serviceui;

import android.content.DialogInterface;

/**
 * Handler for cancelled edit of single value.
 */
class EditCancelListener implements DialogInterface.OnClickListener {
   final ServiceSettingsActivity activity;

   EditCancelListener( final ServiceSettingsActivity activity ) {
      this.activity = activity;
   }

   /**
    * Closing without saving leaves the setting and the flags unchanged.
    */
   public void onClick( final DialogInterface dialog, final int which ) {
      // Nothing to do; the dialog just closes.
   }
}
