/*
 * Starts a call history load on the fragment unless one is already marked as in progress. The load
 * runs inside the shared RecentCallsFragment.LOCK, so tasks holding that lock never run
 * loadCallHistory at the same time.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class LoadCallHistoryTask extends RunnableTask {
    final RecentCallsFragment owner;
    final boolean forceReload;

    LoadCallHistoryTask(RecentCallsFragment fragment, boolean forceReload) {
        this.owner = fragment;
        this.forceReload = forceReload;
    }

    @Override
    public void doRun() {
        Log.log(RecentCallsFragment.TAG, ":loadCallHistory: isLoadingCallHistory=", owner.loadingHistory, ", isLoadingCallHistoryLock=", RecentCallsFragment.LOCK);
        if (!owner.loadingHistory) {
            synchronized (RecentCallsFragment.LOCK) {
                owner.loadCallHistory(forceReload);
            }
        }
    }
}
