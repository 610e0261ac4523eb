/*
 * Runs one status refresh on the activity for each StatusTimerTask tick. If the service call
 * throws RemoteException, the activity's repeating timer is cancelled and cleared, which ends
 * further ticks.
 */
package com.meldevo.beam.serviceui;

import android.os.RemoteException;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

/**
 * Task to refresh the service status; stops the refresh timer on failure.
 */
class RefreshStatusTask extends RunnableTask {
    final StatusTimerTask timerTask;

    RefreshStatusTask(final StatusTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void doRun() {
        Log.logToSinks("ServiceControlActivity: RefreshServiceStatusTask: run");
        try {
            timerTask.activity.refreshStatus();
        } catch (final RemoteException e) {
            // The field may already be null by the time this runs, so it is checked before
            // cancelling.
            if (timerTask.activity.refreshTask != null) {
                timerTask.activity.refreshTask.cancel();
                timerTask.activity.refreshTask = null;
            }
        }
    }
}
