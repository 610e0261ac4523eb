/*
 * Task that finishes the in-call activity when run.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class FinishActivityRunnable extends RunnableTask {
    final DialerInCallActivity activity;

    FinishActivityRunnable(DialerInCallActivity ctx) {
        this.activity = ctx;
    }

    @Override
    public void doRun() {
        activity.finish();
    }
}
