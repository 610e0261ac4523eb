/*
 * Shows an error alert with a styled title, a message and one OK button on the given activity.
 * Whether the alert is closed by OK or by cancelling, the activity is finished afterwards.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;

import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

final class ErrorDialogTask extends RunnableTask {
    final Activity activity;
    final String title;
    final String message;

    ErrorDialogTask(Activity activity, String title, String message) {
      this.activity = activity;
      this.title = title;
      this.message = message;
    }

    @Override
    public void doRun() {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(DialogHelper.buildTitleSpannable(activity, title, null));
      builder.setMessage(message);
      // OK cancels the dialog, and this click handler also finishes the activity itself.
      builder.setPositiveButton(activity.getString(R.string.dialog_ok), new FinishOnClickListener2(this));
      builder.setOnCancelListener(new ErrorDialogCancelListener(this));
      builder.create().show();
    }
  }
