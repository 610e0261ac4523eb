package com.meldevo.beam.serviceui;

import java.util.TimerTask;

/**
 * Timer that looks for changes to service status.
 */
class StatusTimerTask extends TimerTask {
    final ServiceControlActivity activity;

    StatusTimerTask(final ServiceControlActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs on the timer thread, so the status read is handed to the UI handler.
     */
    @Override
    public void run() {
        // get the status on the UI thread
        activity.handler.post(new RefreshStatusTask(this));
    }
}
