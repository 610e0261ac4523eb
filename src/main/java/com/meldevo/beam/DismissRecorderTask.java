/*
 * Closes the recorder activity's progress dialog if one is set and nulls the field, so a repeated
 * run does nothing.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class DismissRecorderTask extends RunnableTask {
    final AudioRecorderActivity activity;

    DismissRecorderTask(AudioRecorderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
    }
}
