/*
 * Reloads the fragment's call log list without forcing a reload, then notifies the adapter, if it
 * exists yet, that its data changed.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class CallLogRefreshTask extends RunnableTask {
    final RecentCallsFragment owner;

    CallLogRefreshTask(RecentCallsFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void doRun() {
        Log.log("KeypadScreen: onCallRefreshEvent: ");
        owner.refreshCallLogList(false);
        if (owner.adapter != null) {
            owner.adapter.notifyDataSetChanged();
        }
    }
}
