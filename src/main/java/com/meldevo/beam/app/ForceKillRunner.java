/*
 * Runs the last shutdown step: with forceKill set it kills the service process by name through the
 * owning app, then it always kills the current process.
 */
package com.meldevo.beam.app;

import android.os.Process;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class ForceKillRunner extends RunnableTask
{
  final boolean forceKill;
  final ServiceKiller task;

  ForceKillRunner(ServiceKiller task, boolean forceKill)
  {
    this.task = task;
    this.forceKill = forceKill;
  }

  @Override
  public void doRun()
  {
    Log.logToSinks("BeamApp: KillServiceTask: forceKill=", Boolean.valueOf(this.forceKill));
    if (this.forceKill)
    {
      this.task.app.killProcessByName(BeamApp.getServiceProcessName(BeamApp.getInstance()));
    }
    Log.logToSinks("BeamApp: KillServiceTask: kill main process");
    // Nothing after this line runs, because it ends the calling process.
    Process.killProcess(Process.myPid());
  }
}
