/*
 * A scheduled task that hangs up whichever call is in the foreground when it runs. hangUpCall
 * ignores null, so with no foreground call the task does nothing.
 */
package com.oblafen.service.listeners;

import com.meldevo.utils.RunnableTask;

class HangUpForegroundTask extends RunnableTask
{
  final ServiceLocator controller;

  HangUpForegroundTask(ServiceLocator controller)
  {
    this.controller = controller;
  }

  @Override
  public void doRun() {
    this.controller.hangUpCall(this.controller.getForegroundCall());
  }
}
