package com.meldevo.beam.app;

import com.meldevo.utils.RunnableTask;

/**
 * Started on its own thread when the service connection is lost: tears the app down through
 * BeamApp.shutdown(), whose wait before the process kill must not block the caller.
 */
class PlaceholderTask extends RunnableTask
{
  @Override
  public void doRun() {
    BeamApp.shutdown();
  }
}
