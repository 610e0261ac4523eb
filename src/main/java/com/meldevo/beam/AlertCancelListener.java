/*
 * Dialog button handler that cancels the dialog, then calls exitAndKillService on the owning
 * AlertActivity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class AlertCancelListener implements DialogInterface.OnClickListener {
      final AlertActivity activity;

   AlertCancelListener(AlertActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
      this.activity.exitAndKillService();
   }
}
