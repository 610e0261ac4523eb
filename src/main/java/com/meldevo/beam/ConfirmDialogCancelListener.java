/*
 * When a ConfirmDialogTask dialog is cancelled, by back press or by its OK button, this finishes
 * that task's activity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class ConfirmDialogCancelListener implements DialogInterface.OnCancelListener {
    final ConfirmDialogTask dialog;

    ConfirmDialogCancelListener(ConfirmDialogTask dialog) {
      this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
      this.dialog.activity.finish();
    }
  }
