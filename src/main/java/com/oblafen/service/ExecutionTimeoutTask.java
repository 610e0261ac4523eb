/*
 * Timer task that, unless cancelled before it fires, shuts down the service if it is still
 * reachable and then exits the process. It holds the service only weakly, so a pending timer does
 * not keep it alive, and cancel clears the running flag before the timer's own cancel.
 */
package com.oblafen.service;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

class ExecutionTimeoutTask extends TimerTask {

  private final WeakReference<OblafenService> serviceRef;

  private boolean running = true;

  ExecutionTimeoutTask(OblafenService service) {

    serviceRef = new WeakReference<OblafenService>(service);
  }

  @Override
  public void run() {

    if (running) {

      OblafenService service = serviceRef.get();

      if (service != null) {
        service.shutdown();
      }

      System.exit(0);

      throw new RuntimeException(
          "Max execution timer expired. Need to restart and revalidate license");
    }
  }

  @Override
  public boolean cancel() {

    running = false;
    return super.cancel();
  }
}
