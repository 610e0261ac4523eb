/*
 * Builds and shows an error alert for an activity, run on the UI thread through
 * ProfileAvatarEditHelper.showErrorDialog. Both the OK button and cancelling the alert finish the
 * activity, so acknowledging or dismissing the error ends the screen.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;

import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

final class ErrorDialogTask3 extends RunnableTask {
    final Activity activity;
    final String title;
    final String message;

    ErrorDialogTask3(Activity a, String title, String message) {
        this.activity = a;
        this.title = title;
        this.message = message;
    }

    public void doRun() {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(DialogHelper.buildTitleSpannable(activity, title, null));
        alert.setMessage(message);
        // The listener is given this task only to reach its activity field.
        alert.setPositiveButton(activity.getString(R.string.dialog_ok),
                new ErrorDialogOkListener2(this));
        alert.setOnCancelListener(new ErrorDialogCancelListener3(this));
        alert.create().show();
    }
}
