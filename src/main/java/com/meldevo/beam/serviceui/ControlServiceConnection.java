/*
 * Binds the control screen to the monitoring service. On connect it stores the service interface,
 * reads the current RCS state and starts a repeating status timer; on disconnect it stops
 * refreshing and clears the interface.
 */
package com.meldevo.beam.serviceui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.oblafen.service.settings.MonitoringStub;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

/**
 * Connection callback from the service.
 */
class ControlServiceConnection implements ServiceConnection {
    final ServiceControlActivity activity;

    ControlServiceConnection(final ServiceControlActivity activity) {
        this.activity = activity;
    }

    public void onServiceConnected(final ComponentName component, final IBinder binder) {
        Log.logToSinks("ServiceControlActivity: onServiceConnected");
        activity.oblafenServiceApi = MonitoringStub.asInterface(binder);
        // If reading the state fails, the user gets a toast and a ShutdownTask starts on a new
        // thread, yet the timer below is still started.
        try {
            activity.refreshRcsState();
        } catch (RemoteException e) {
            Toast.makeText(activity, activity.getString(R.string.service_control_failure), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            new Thread(new ShutdownTask(activity)).start();
        }
        // Cancel any earlier timer so a reconnect does not leave two timers posting refreshes.
        if (activity.refreshTask != null) {
            activity.refreshTask.cancel();
        }
        activity.refreshTask = new StatusTimerTask(activity);
        // First tick runs at once (delay 0), then every 1000 ms on the shared TaskScheduler timer.
        TaskScheduler.getTimer().schedule(activity.refreshTask, 0, 1000);
    }

    public void onServiceDisconnected(final ComponentName name) {
        Log.logToSinks("ServiceControlActivity: onServiceDisconnected");
        activity.cancelRefresh();
        // Cleared so later callers can see there is no live connection.
        activity.oblafenServiceApi = null;
    }
}
