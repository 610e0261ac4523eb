/*
 * Task that refreshes the in-call activity, capabilities first and call state second.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class DialerUpdateRunnable extends RunnableTask {
    final DialerInCallActivity activity;

    DialerUpdateRunnable(DialerInCallActivity ctx) {
        activity = ctx;
    }

    @Override
    public void doRun() {
        activity.refreshCapabilities();
        activity.refreshCallState();
    }
}
