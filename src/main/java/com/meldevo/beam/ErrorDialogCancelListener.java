/*
 * Finishes the activity behind an ErrorDialogTask once that task's dialog is cancelled, for
 * example by back press.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class ErrorDialogCancelListener implements DialogInterface.OnCancelListener {
    final ErrorDialogTask dialog;

    ErrorDialogCancelListener(ErrorDialogTask dialog) {
      this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
      this.dialog.activity.finish();
    }
  }
