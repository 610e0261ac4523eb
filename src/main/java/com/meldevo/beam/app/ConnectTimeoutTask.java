/*
 * Timer task that reports a connect timeout to one listener, catching any Throwable.
 * QuickServiceInit arms it for 10 seconds and cancels it on connection.
 */
package com.meldevo.beam.app;

import java.util.TimerTask;

class ConnectTimeoutTask extends TimerTask
{
  private final QuickServiceListener listener;

  ConnectTimeoutTask(QuickServiceListener listener)
  {
    this.listener = listener;
  }

  @Override
  public void run() {
    try {
      this.listener.onConnectTimeout();
    }
    catch (Throwable ex)
    {
      ex.printStackTrace();
    }
  }
}
