/*
 * Shuts the service down in stages: broadcast a shutdown to BeamReceiver, ask the service to
 * restart, unbind the monitoring connection, and stop OblafenService. Any failure along the way
 * sets forceKill, and in every case a ShutdownCompleteTask is posted to the activity's handler to
 * finish on the UI thread.
 */
package com.meldevo.beam.serviceui;

import android.content.Intent;

import com.oblafen.service.OblafenService;
import com.meldevo.beam.receiver.BeamReceiver;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class ShutdownTask extends RunnableTask {
    final ServiceControlActivity activity;

    ShutdownTask(final ServiceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        boolean forceKill = false;

        try {
            // tell the Beam to shutdown
            Log.logToSinks("ServiceControlActivity: sending shutdown intent");
            Intent shutdownIntent = new Intent(activity.getApplicationContext(), BeamReceiver.class);
            shutdownIntent.setAction("com.meldevo.beam.shutdown");
            activity.sendBroadcast(shutdownIntent);

            // invoke shutdown on the service; a failure forces a kill
            Log.logToSinks("ServiceControlActivity: invoking shutdown");

            // The inner try lets unbind and stop still run when the service call fails, for
            // instance when oblafenServiceApi is null.
            try {
                activity.oblafenServiceApi.restartService();
            } catch (Exception e) {
                e.printStackTrace();
                forceKill = true;
            }

            // disconnect from the service
            Log.logToSinks("ServiceControlActivity: unbind from monitoring service");
            activity.unbindMonitoringService();

            // stop the OblafenService
            Log.logToSinks("ServiceControlActivity: stop service");
            Intent serviceIntent = new Intent(activity.getApplicationContext(), OblafenService.class);
            serviceIntent.setAction("com.oblafen.service");
            activity.stopService(serviceIntent);
        } catch (Throwable t) {
            t.printStackTrace();
            forceKill = true;
        }

        Log.logToSinks("ServiceControlActivity: shutdown complete: forceKill=", forceKill);

        // finish up on the UI thread
        activity.handler.post(new ShutdownCompleteTask(this, forceKill));
    }
}
