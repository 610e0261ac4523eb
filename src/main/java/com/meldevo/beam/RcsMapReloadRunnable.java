/*
 * Runs on the handler after an RCS map load and tells the fragment the maps are ready.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class RcsMapReloadRunnable extends RunnableTask {
    final RcsMapLoadTask task;

    RcsMapReloadRunnable(RcsMapLoadTask task) {
        this.task = task;
    }

    @Override
    public void doRun() {
        task.owner.onRcsUidMapLoaded();
    }
}
