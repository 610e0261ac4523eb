/*
 * Builds and shows an OK-only alert with a styled title when run. The OK handler,
 * FinishActivityClickListener, reads finishOnOk and activity back from this task to decide whether
 * the activity is finished.
 */
package com.meldevo.portal.controllers;

import android.app.Activity;
import android.app.AlertDialog;

import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

final class AlertDialogTask extends RunnableTask {
    final Activity activity;
    final String title;
    final String message;
    final boolean finishOnOk;

    AlertDialogTask(final Activity activity, final String title, final String message, final boolean finishOnOk) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.finishOnOk = finishOnOk;
    }

    @Override
    public void doRun() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(DialogHelper.buildTitleSpannable(activity, title, null));
        builder.setMessage(message);

        // When OK will finish the activity, back-key cancel is turned off so the dialog can only
        // be closed through the OK handler.
        builder.setCancelable(!finishOnOk);
        builder.setPositiveButton(ActivityTracker.getContext().getString(R.string.dialog_ok), new FinishActivityClickListener(this));

        builder.create().show();
    }
}
