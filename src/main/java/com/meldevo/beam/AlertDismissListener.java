/*
 * Button handler for an alert. It cancels the dialog first and then calls exitAndKillService on
 * the AlertActivity it was built with.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class AlertDismissListener implements DialogInterface.OnClickListener {
    final AlertActivity activity;

    AlertDismissListener(AlertActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
      dialogInterface.cancel();
      activity.exitAndKillService();
    }
  }
