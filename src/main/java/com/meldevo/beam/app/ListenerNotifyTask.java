/*
 * Runnable that calls onRefreshStatus on each listener of a QuickServiceInit, iterating a snapshot
 * array so listeners added meanwhile are skipped.
 */
package com.meldevo.beam.app;

import com.meldevo.utils.RunnableTask;

class ListenerNotifyTask extends RunnableTask
{
  final QuickServiceInit owner;

  ListenerNotifyTask(QuickServiceInit owner)
  {
    this.owner = owner;
  }

  @Override
  public void doRun() {
    QuickServiceListener[] listeners = this.owner.getListeners();
    for (QuickServiceListener listener : listeners)
      listener.onRefreshStatus();
  }
}
