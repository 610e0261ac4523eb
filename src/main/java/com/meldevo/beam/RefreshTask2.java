package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

/**
 * Refreshes the keypad fragment's tab when the task runs.
 */
class RefreshTask2 extends RunnableTask {
    final KeypadFragment owner;

    RefreshTask2(KeypadFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void doRun() {
        owner.refreshTab();
    }
}
