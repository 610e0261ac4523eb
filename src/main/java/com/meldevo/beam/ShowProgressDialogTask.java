/*
 * Shows or updates ProfileAvatarCaptureActivity's single progress dialog with the given string
 * resource, keeping the dialog indeterminate and impossible for the user to cancel.
 */
package com.meldevo.beam;

import android.app.ProgressDialog;

import com.meldevo.utils.RunnableTask;

class ShowProgressDialogTask extends RunnableTask {
    final ProfileAvatarCaptureActivity activity;
    final int messageId;

    ShowProgressDialogTask(ProfileAvatarCaptureActivity a, int id) {
        this.activity = a;
        this.messageId = id;
    }

    public void doRun() {
        // The dialog is created once and kept on the activity, so repeated runs reuse it and only
        // swap the message.
        if (activity.progressDialog == null) {
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setIndeterminate(true);
            activity.progressDialog.setCancelable(false);
        }

        activity.progressDialog.setMessage(activity.getString(messageId));
        // Avoids calling show again on a dialog that is already on screen when only the message
        // changes.
        if (!activity.progressDialog.isShowing()) {
            activity.progressDialog.show();
        }
    }
}
