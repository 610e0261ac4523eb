/*
 * Stops the background service from BeamSettingsActivity in a fixed order: broadcast a shutdown
 * action to BeamReceiver, ask the monitoring service to restart, unbind from it, then stop
 * OblafenService. A failure along the way sets forceKill instead of ending the task. The result is
 * then posted to the activity's handler as a ShutdownCompleteTask.
 */
package com.meldevo.beam;

import android.content.Intent;

import com.oblafen.service.OblafenService;
import com.meldevo.beam.receiver.BeamReceiver;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class ShutdownServiceTask extends RunnableTask {
  final BeamSettingsActivity activity;

  ShutdownServiceTask(BeamSettingsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void doRun() {
    boolean forceKill = false;
    try {
      Log.logToSinks("ServiceControlActivity: sending shutdown intent");
      Intent restartIntent = new Intent(activity.getApplicationContext(), BeamReceiver.class);
      restartIntent.setAction("com.meldevo.beam.shutdown");
      activity.sendBroadcast(restartIntent);
      Log.logToSinks("ServiceControlActivity: invoking shutdown");
      try {
        // settingsService is null after a service disconnect, so this call can throw. The inner
        // catch turns that into forceKill while still letting the unbind and stop steps run.
        activity.settingsService.restartService();
      } catch (Exception e) {
        e.printStackTrace();
        forceKill = true;
      }
      Log.logToSinks("ServiceControlActivity: unbind from monitoring service");
      activity.unbindMonitoringService();
      Log.logToSinks("ServiceControlActivity: stop service");
      Intent settingsIntent = new Intent(activity.getApplicationContext(), OblafenService.class);
      settingsIntent.setAction("com.oblafen.service");
      activity.stopService(settingsIntent);
    }
    catch (Throwable throwable) {
      throwable.printStackTrace();
      forceKill = true;
    }
    Log.logToSinks("ServiceControlActivity: shutdown complete: forceKill=", forceKill);
    activity.handler.post(new ShutdownCompleteTask(this, forceKill));
  }
}
