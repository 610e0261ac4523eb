/*
 * Shuts the app down in order: it broadcasts a shutdown intent to BeamReceiver, stops
 * OblafenService, then kills its own process. If any step throws, it instead posts a
 * ForceKillRunner to the app's handler. That runner also kills the service process by name before
 * killing this one.
 */
package com.meldevo.beam.app;

import android.content.Intent;

import com.oblafen.service.OblafenService;
import com.meldevo.beam.receiver.BeamReceiver;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class ServiceKiller extends RunnableTask
{
  final BeamApp app;

  ServiceKiller(BeamApp app)
  {
    this.app = app;
  }

  @Override
  public void doRun()
  {
    boolean forceKill;
    try
    {
      Log.logToSinks("BeamApp: KillServiceTask: sending shutdown intent");
      Intent shutdownIntent = new Intent(this.app.getApplicationContext(), BeamReceiver.class);
      shutdownIntent.setAction("com.meldevo.beam.shutdown");
      this.app.sendBroadcast(shutdownIntent);
      Log.logToSinks("BeamApp: KillServiceTask: stop service");
      Intent serviceIntent = new Intent(this.app.getApplicationContext(), OblafenService.class);
      serviceIntent.setAction("com.oblafen.service");
      this.app.stopService(serviceIntent);
      forceKill = false;
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
      // Any Throwable, errors included, sends shutdown down the forced path instead of ending the
      // task.
      forceKill = true;
    }
    Log.logToSinks("BeamApp: KillServiceTask: shutdown complete: forceKill=", Boolean.valueOf(forceKill));
    // A failed orderly shutdown also kills the service process before the main one.
    if (forceKill)
      this.app.getHandler().post(new ForceKillRunner(this, forceKill));
    else
      android.os.Process.killProcess(android.os.Process.myPid());
  }
}
