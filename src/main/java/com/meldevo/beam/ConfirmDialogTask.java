/*
 * Builds an alert on the given activity and shows it. The alert has a styled title, a message and
 * a single OK button, and the activity is finished however the alert is closed.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;

import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

final class ConfirmDialogTask extends RunnableTask {
    final Activity activity;
    final String title;
    final String message;

    ConfirmDialogTask(Activity activity, String title, String message) {
      this.activity = activity;
      this.title = title;
      this.message = message;
    }

    @Override
    public void doRun() {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(DialogHelper.buildTitleSpannable(activity, title, null));
      builder.setMessage(message);
      // The OK button only cancels the dialog. The cancel listener set below then finishes the
      // activity, so OK and back press end the same way.
      builder.setPositiveButton(activity.getString(R.string.dialog_ok), new DismissOnClickListener(this));
      builder.setOnCancelListener(new ConfirmDialogCancelListener(this));
      builder.create().show();
    }
  }
