/*
 * Asks the blocked-list activity to schedule a load with true, and shows no progress itself.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class ShowBlockedProgressTask extends RunnableTask {

  final BlockedListActivity activity;

  ShowBlockedProgressTask(BlockedListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void doRun() {
    activity.scheduleLoad(true);
  }
}
