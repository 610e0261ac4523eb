/*
 * Shows an alert with the given title and message on the given activity, and finishes that
 * activity once the alert goes away. OK finishes it through FinishOnOkListener and cancelling
 * through FinishOnCancelListener; both listeners reach the activity through this task's field.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;

import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class ShowAlertTask extends RunnableTask {

  final OutTheBoxPermissionsFragment fragment;
  final Activity activity;
  final String title;
  final String message;

  ShowAlertTask(OutTheBoxPermissionsFragment fragment, Activity activity, String title, String message) {
    this.fragment = fragment;
    this.activity = activity;
    this.title = title;
    this.message = message;
  }

  @Override
  public void doRun() {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(DialogHelper.buildTitleSpannable(activity, title, null));
    builder.setMessage(message);
    builder.setPositiveButton(activity.getString(R.string.dialog_ok), new FinishOnOkListener(this));
    builder.setOnCancelListener(new FinishOnCancelListener(this));
    builder.create().show();
  }
}
