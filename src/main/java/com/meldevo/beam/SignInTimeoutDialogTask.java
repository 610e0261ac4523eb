/*
 * Shows the sign-in timeout alert unless the activity is finishing or already holds a dialog. The
 * new dialog is stored in activity.dialog, so the dialog == null checks in this and other tasks
 * fail until the button handler clears it.
 */
package com.meldevo.beam;

import android.app.AlertDialog;

import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class SignInTimeoutDialogTask extends RunnableTask {

    final SignInServiceActivity activity;

    SignInTimeoutDialogTask(SignInServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        if (!activity.isFinishing() && activity.dialog == null) {
            // The single button reads cancel when skipping is allowed and exit otherwise; both
            // labels lead to a restarted sign-in.
            int textId = activity.allowSkip ? R.string.dialog_cancel : R.string.dialog_exit;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(DialogHelper.buildTitleSpannableFromResources(activity.getContext(), R.string.dialog_info, 0));
            builder.setMessage(activity.getString(R.string.signin_timeout_max_delay));
            builder.setPositiveButton(activity.getString(textId), new SignInTimeoutClickListener(this));
            activity.dialog = builder.create();
            activity.dialog.show();
        }
    }

}
