/*
 * Shuts down the service. It first broadcasts a shutdown action to BeamReceiver, limited by a
 * permission, then stops the service. If either step throws, the task sets forceKill. The result
 * is then posted to the activity's handler as a ForceKillCallbackTask, which calls
 * killProcessesNamed when forceKill is set and then finishes the activity.
 */
package com.meldevo.beam;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import com.oblafen.service.OblafenService;
import com.meldevo.beam.receiver.BeamReceiver;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class ServiceShutdownTask extends RunnableTask {

    final OtaAccessDialogActivity activity;

    ServiceShutdownTask(OtaAccessDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        boolean forceKill = false;
        try {
            Log.log("OtaAccessDialogActivity: sending shutdown intent");
            Intent i = new Intent(activity.getApplicationContext(), BeamReceiver.class);
            i.setAction("com.meldevo.beam.shutdown");
            // Only receivers that hold the named permission get this broadcast.
            activity.sendBroadcast(i, "com.meldevo.beam2.ACCESS_BEAM");
            Log.log("OtaAccessDialogActivity: stop service");
            Intent serviceIntent = new Intent(activity.getApplicationContext(), OblafenService.class);
            serviceIntent.setAction("com.oblafen.service");
            activity.stopService(serviceIntent);
        } catch (Throwable e) {
            e.printStackTrace();
            // If either step fails, the callback falls back to killing the service's processes by
            // name.
            forceKill = true;
        }

        Log.log("OtaAccessDialogActivity: shutdown complete: forceKill=", forceKill);
        // Posting to the handler runs the callback, including finish(), on the handler's thread.
        activity.handler.post(new ForceKillCallbackTask(this, forceKill));
    }

    /**
     * kills the processes of running services whose process name matches.
     */
    final void killProcessesNamed(String s) {

        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Lists up to 500 running services. Each service whose process name equals s has its pid
        // killed, so several matches mean several kill calls.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(500);
        for (int i = 0; i < services.size(); i++) {
            Log.log("Running service: pid=", services.get(i).pid, ", name=", services.get(i).process);
            if (services.get(i).process.equals(s)) {
                android.os.Process.killProcess(services.get(i).pid);
            }
        }
    }
}
