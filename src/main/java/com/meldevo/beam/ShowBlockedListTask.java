/*
 * Makes the blocked-list activity's progress bar visible; it does not load or show the list
 * itself.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.RunnableTask;

class ShowBlockedListTask extends RunnableTask {
  final BlockedListActivity activity;

  ShowBlockedListTask(BlockedListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void doRun() {
    activity.progressBar.setVisibility(View.VISIBLE);

  }
}
