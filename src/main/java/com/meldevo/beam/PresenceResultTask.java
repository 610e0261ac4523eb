/*
 * Reports the outcome of a presence share or removal to the invitation activity. On success it
 * finishes the activity with an OK result and the slide-down animation. On failure it closes the
 * progress dialog and shows an error alert whose single button, through PresenceDialogListener,
 * finishes the activity with a cancelled result.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;

import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class PresenceResultTask extends RunnableTask {
    final SendPresenceInvitationActivity activity;
    final boolean success;

    PresenceResultTask(SendPresenceInvitationActivity activity, boolean success) {
        this.activity = activity;
        this.success = success;
    }

    @Override
    public void doRun() {
        if (success) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            activity.overridePendingTransition(R.anim.activity_stand_still, R.anim.activity_slide_down);
        } else {
            activity.progressDialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(DialogHelper.buildTitleSpannableFromResources(activity, R.string.dialog_error, 0));
            builder.setMessage(activity.getString(R.string.share_presence_popup_share_remove_error));
            // The alert cannot be cancelled, so the activity can only be closed through the OK
            // button's listener.
            builder.setCancelable(false);
            builder.setPositiveButton(activity.getString(R.string.dialog_ok), new PresenceDialogListener(this));
            builder.show();
        }
    }
}
