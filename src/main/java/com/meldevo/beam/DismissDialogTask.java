/*
 * Runnable task that, when the activity's dialog field is set, dismisses that dialog and then
 * finishes the activity; with no dialog it does nothing.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

/**
 * Dismisses the dialog and finishes the activity
 */
class DismissDialogTask extends RunnableTask{

    final BeamDialogActivity activity;

    DismissDialogTask(final BeamDialogActivity activity) {
            this.activity = activity;
    }

    @Override
    public void doRun() {
        if ( activity.dialog != null){
            activity.dialog.dismiss();
            activity.finish();
        }
    }
}
