/*
 * A scheduled task that reads the current ServiceLocator singleton when it runs, applies the VoLTE
 * publication setting and then publishes the initial presence. An OblafenException is logged
 * rather than thrown out of the task.
 */
package com.oblafen.service.listeners;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import oblafen.OblafenException;

class InitialPresenceTask extends RunnableTask
{
  @Override
  public void doRun()
  {
    ServiceLocator nc = ServiceLocator.getInstance();
    try {
      Log.log(new Object[] { "OblafenController: InitialPubAndSubTask: publishInitialPresence" });
      // Applied before publishing. A OblafenException here skips the initial presence publish.
      nc.applyVolteCapabilityMode();
      nc.publishInitialPresence();
    }
    catch (OblafenException e) {
      Log.logError(e, new String[] { "InitialPubAndSubTask: FAILED TO PUBLISH PRESENCE" });
    }
  }
}
