/*
 * Runnable wrapper that calls refreshTab on the recent calls fragment.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class RefreshTask2 extends RunnableTask {
    final RecentCallsFragment owner;

    RefreshTask2(RecentCallsFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void doRun() {
        owner.refreshTab();
    }
}
