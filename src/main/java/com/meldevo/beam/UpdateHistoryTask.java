/*
 * Marks the activity's current history entry as read through HistoryHandler, using the activity's
 * content resolver.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

import oblafen.history.HistoryHandler;

class UpdateHistoryTask extends RunnableTask {
    final MyLocationActivity activity;

    UpdateHistoryTask(MyLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        HistoryHandler.markEntryAsRead(this.activity.getContentResolver(), this.activity.historyEntry, true);
    }
}
