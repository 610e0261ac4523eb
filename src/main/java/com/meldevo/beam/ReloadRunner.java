package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

/**
 * Task that asks the owning fragment to refresh its progress.
 */
class ReloadRunner extends RunnableTask {
    final PreviewFragment owner;

    ReloadRunner(PreviewFragment fragment) {
        owner = fragment;
    }

    @Override
    public void doRun() {
        owner.updateProgress();
    }
}
