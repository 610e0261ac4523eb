package com.meldevo.beam;

/**
 * Shows the activity's progress dialog; posted to the UI thread.
 */
class ShowProgressRunnable implements Runnable {
    final ScriptFromCapTask task;

    ShowProgressRunnable(ScriptFromCapTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.progressDialog.show();
    }
}
