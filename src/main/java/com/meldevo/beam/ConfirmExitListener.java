/*
 * Confirm button handler: it dismisses the dialog, asks the app manager to exit the app, and then
 * finishes the overlay activity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.beam.app.BeamApp;

class ConfirmExitListener implements DialogInterface.OnClickListener {
      final DialerNativeOverlayActivity activity;

   ConfirmExitListener(DialerNativeOverlayActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      BeamApp.getAppManager().exitApp();
      this.activity.finish();
   }
}
