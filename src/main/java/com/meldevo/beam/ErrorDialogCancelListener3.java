/*
 * Finishes the activity behind an ErrorDialogTask3 alert when that alert is cancelled, so a back
 * press ends the screen just as OK does.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class ErrorDialogCancelListener3 implements DialogInterface.OnCancelListener {

    final ErrorDialogTask3 task;

    ErrorDialogCancelListener3(ErrorDialogTask3 task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.activity.finish();
    }
}
