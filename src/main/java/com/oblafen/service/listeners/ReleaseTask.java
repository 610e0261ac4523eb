/*
 * A timer task that drops the given locator's client and then resets the singleton, which clears
 * its listeners and stops the task scheduler.
 */
package com.oblafen.service.listeners;

import com.meldevo.utils.Log;

import java.util.TimerTask;

class ReleaseTask extends TimerTask
{
  final ServiceLocator controller;

  ReleaseTask(ServiceLocator controller)
  {
    this.controller = controller;
  }

  @Override
  public void run() {
    this.controller.client = null;
    ServiceLocator.reset();
    Log.log(new Object[] { "OblafenController: instance released!" });
  }
}
