/*
 * Receives bind callbacks for BeamSettingsActivity's monitoring service and keeps the activity's
 * service reference and its coordinator in step with it. On connect, it wraps the binder with
 * MonitoringStub, passes it to the coordinator and the settings fragment, and initializes the
 * fragment. If that set-up throws, a ShutdownServiceTask starts on a new thread. On disconnect,
 * the reference is cleared.
 */
package com.meldevo.beam;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.oblafen.service.settings.MonitoringStub;
import com.meldevo.utils.Log;

class MonitorServiceConnection implements ServiceConnection {
  final BeamSettingsActivity activity;

  MonitorServiceConnection(BeamSettingsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onServiceConnected(ComponentName className, IBinder service) {
    Log.logToSinks("ServiceControlActivity: onServiceConnected");
    activity.settingsService = MonitoringStub.asInterface(service);
    if (activity.settingsCoordinator != null) {
      activity.settingsCoordinator.setSettingsService(activity.settingsService);
    }
    try {
      Log.log("BeamSettingsActivity", ": onServiceConnected: initRcsValue=", activity.rcsValue);
      activity.settingsFragment.setDependencies(activity, activity.settingsCoordinator, activity.settingsService);
      activity.settingsFragment.initialize();
    } catch (Exception e) {
      e.printStackTrace();
      new Thread(new ShutdownServiceTask(activity)).start();
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName className) {
    Log.logToSinks("ServiceControlActivity: onServiceDisconnected");
    // Clearing the field first means the coordinator is handed null rather than the lost binder.
    activity.settingsService = null;
    if (activity.settingsCoordinator != null) {
      activity.settingsCoordinator.setSettingsService(activity.settingsService);
    }
  }
}
