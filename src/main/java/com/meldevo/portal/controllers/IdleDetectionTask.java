package com.meldevo.portal.controllers;

import com.meldevo.utils.Log;

import java.util.TimerTask;

/**
 * The IdleDetection timer task.
 */
class IdleDetectionTask extends TimerTask {

    /**
     * Runs on the timer thread; every Throwable is caught so a failure never escapes into the
     * timer and cancels it.
     */
    @Override
    public void run() {
        try {
            // Idle detection is disabled: only the current state is logged
            Log.log("IdleDetectionTask: run: DISABLED-- isIdleNow=" + !ActivityTracker.isAppInForeground());
        } catch (Throwable th) {
            Log.logError(th, "IdleDetectionTask: exception");
        }
    }
}
