/*
 * Runnable wrapper that calls refresh on the stored app when run.
 */
package com.meldevo.beam.app;

import com.meldevo.utils.RunnableTask;

class BeamAppRefreshTask extends RunnableTask
{
  final BeamApp app;

  BeamAppRefreshTask(BeamApp app)
  {
    this.app = app;
  }

  @Override
  public void doRun() {
    this.app.refresh();
  }
}
