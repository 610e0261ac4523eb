/*
 * Dismisses a progress dialog when run, posted to the UI thread by
 * ProfileAvatarEditHelper.dismissDialog; a null dialog makes the run a no-op.
 */
package com.meldevo.beam;

import android.app.ProgressDialog;

import com.meldevo.utils.RunnableTask;

final class DismissDialogTask2 extends RunnableTask {
    final ProgressDialog dialog;

    DismissDialogTask2(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    public void doRun() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
