/*
 * Runs after the service shutdown attempt. If that attempt threw, it first kills the service's
 * processes by name. In every case it then finishes the OTA access activity.
 */
package com.meldevo.beam;

import android.content.Context;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class ForceKillCallbackTask extends RunnableTask {
    final ServiceShutdownTask owner;
    final boolean forceKill;

    ForceKillCallbackTask(ServiceShutdownTask owner, boolean forceKill) {
        this.owner = owner;
        this.forceKill = forceKill;
    }

    @Override
    public void doRun() {
        Log.log("ServiceControlActivity: forceKill=", forceKill);
        if (forceKill) {
            // The activity is cast to Context so that BeamApp can look up the service's process
            // name.
            owner.killProcessesNamed(BeamApp.getServiceProcessName((Context) owner.activity));
        }

        owner.activity.finish();
    }
}
