/*
 * Handles the alert's OK button by cancelling the dialog and then finishing the task's activity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class FinishOnOkListener implements DialogInterface.OnClickListener {
  final ShowAlertTask task;

  FinishOnOkListener(ShowAlertTask task) {
    this.task = task;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
    task.activity.finish();
  }
}
