/*
 * Handles the OK button of the presence error alert by closing the dialog, then finishing the
 * invitation activity with a cancelled result and the slide-down exit animation.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.DialogInterface;

import com.technologyservices.cme.R;

class PresenceDialogListener implements DialogInterface.OnClickListener {
    final PresenceResultTask task;

    PresenceDialogListener(PresenceResultTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        task.activity.setResult(Activity.RESULT_CANCELED);
        task.activity.finish();
        task.activity.overridePendingTransition(R.anim.activity_stand_still, R.anim.activity_slide_down);
    }
}
