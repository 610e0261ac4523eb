/*
 * Task that makes the held call-forwarding settings activity start fetching its settings when run.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class CallForwardingRefreshTask extends RunnableTask {
    final SettingsCallForwardingActivity activity;

    CallForwardingRefreshTask(SettingsCallForwardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        activity.startFetchingSettings();
    }
}
