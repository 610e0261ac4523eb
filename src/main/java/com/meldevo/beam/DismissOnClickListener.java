/*
 * OK handler for ConfirmDialogTask. Cancelling the clicked dialog fires
 * ConfirmDialogCancelListener, which finishes the activity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener {
    final ConfirmDialogTask dialog;

    DismissOnClickListener(ConfirmDialogTask dialog) {
      this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
    }
  }
