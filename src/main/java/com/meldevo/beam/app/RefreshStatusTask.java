/*
 * Runnable posted by connectWithDelay that, under the owner's lock, logs elapsed time. If service
 * readiness has not yet been reached, it triggers the owner's one-time ready notification.
 */
package com.meldevo.beam.app;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class RefreshStatusTask extends RunnableTask
{
  final QuickServiceInit owner;

  RefreshStatusTask(QuickServiceInit owner)
  {
    this.owner = owner;
  }

  @Override
  public void doRun() {
    synchronized (this.owner) {
      Log.log(new Object[] { "QuickServiceInit:RefreshStatusTask: dt=", Long.valueOf(System.currentTimeMillis() - this.owner.startTime) });
      Log.log(new Object[] { "QuickServiceInit:RefreshStatusTask: isInitComplete:", Boolean.valueOf(this.owner.initComplete) });
      if (!this.owner.initComplete)
        this.owner.notifyReadyIfMain();
    }
  }
}
