/*
 * Handles the OK button of the ErrorDialogTask3 alert by closing the dialog and then finishing the
 * activity that showed it.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class ErrorDialogOkListener2 implements DialogInterface.OnClickListener {
    final ErrorDialogTask3 task;

    ErrorDialogOkListener2(ErrorDialogTask3 task) {
        this.task = task;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        // cancel() also fires the alert's cancel listener, which finishes the activity as well.
        dialog.cancel();
        task.activity.finish();
    }
}
