/*
 * Final UI-thread step of a shutdown, posted by ShutdownTask. It closes the progress dialog, kills
 * the service process by name when forceKill is set, and finishes the activity.
 */
package com.meldevo.beam.serviceui;

import android.content.Context;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class ShutdownCompleteTask extends RunnableTask {
    final ShutdownTask shutdownTask;
    final boolean forceKill;

    ShutdownCompleteTask(final ShutdownTask shutdownTask, final boolean forceKill) {
        this.shutdownTask = shutdownTask;
        this.forceKill = forceKill;
    }

    @Override
    public void doRun() {
        Log.logToSinks("ServiceControlActivity: forceKill=", forceKill);

        shutdownTask.activity.progressDialog.cancel();
        // progressDialog must already be set when this runs, as it is cancelled without a null
        // check.
        shutdownTask.activity.progressDialog = null;

        // kill the service process if necessary
        if (forceKill) {
            Context ctx = shutdownTask.activity;
            String serviceName = BeamApp.getServiceProcessName(ctx);
            shutdownTask.activity.killProcessesNamed(serviceName);
        }

        // we're done
        shutdownTask.activity.finish();
    }
}
