/*
 * Completes the settings shutdown once ShutdownServiceTask posts it. When forceKill is set, it
 * kills processes with the service process name. It then marks the activity initialized and
 * finishes it.
 */
package com.meldevo.beam;

import android.content.Context;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class ShutdownCompleteTask extends RunnableTask {
  final ShutdownServiceTask task;
  final boolean forceKill ;

  ShutdownCompleteTask(ShutdownServiceTask task, boolean forceKill) {
    this.task = task;
    this.forceKill = forceKill;
  }

  @Override
  public void doRun() {
    Log.logToSinks("ServiceControlActivity: forceKill=",forceKill);
    if (forceKill){
      task.activity.killProcessesNamed(BeamApp.getServiceProcessName((Context) task.activity));
    }
    task.activity.initialized = true;
    task.activity.finish();
  }
}
