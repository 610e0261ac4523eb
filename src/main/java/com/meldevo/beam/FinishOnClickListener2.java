/*
 * OK handler for ErrorDialogTask. It cancels the clicked dialog, which also fires the cancel
 * listener, and then finishes the task's activity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class FinishOnClickListener2 implements DialogInterface.OnClickListener {
    final ErrorDialogTask dialog;

    FinishOnClickListener2(ErrorDialogTask dialog) {
      this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
      this.dialog.activity.finish();
    }
  }
