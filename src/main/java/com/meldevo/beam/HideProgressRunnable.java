package com.meldevo.beam;

/**
 * After a download succeeds, reloads the probe list, then dismisses the progress dialog.
 */
class HideProgressRunnable implements Runnable {
    final ScriptFromCapTask task;

    HideProgressRunnable(ScriptFromCapTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.reloadProbes();
        task.activity.progressDialog.dismiss();
    }
}
