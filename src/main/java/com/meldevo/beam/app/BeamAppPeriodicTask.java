/*
 * Timer task that stores device info through the app each run, catching and printing any exception
 * so none escapes run().
 */
package com.meldevo.beam.app;

import java.util.TimerTask;

class BeamAppPeriodicTask extends TimerTask
{
  final BeamApp app;

  BeamAppPeriodicTask(BeamApp app)
  {
    this.app = app;
  }

  @Override
  public void run()
  {
    try {
      this.app.storeDeviceInfo();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
}
