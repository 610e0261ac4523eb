/*
 * Finishes the alert task's activity when its dialog is cancelled, such as by the back key.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {
  final ShowAlertTask task;

  FinishOnCancelListener(ShowAlertTask task) {
    this.task = task;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    task.activity.finish();
  }
}
