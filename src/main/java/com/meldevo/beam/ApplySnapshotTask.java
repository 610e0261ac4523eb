/*
 * Hands the image data held by a LoadSnapshotTask to applySnapshot on that task's camera
 * integration activity.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class ApplySnapshotTask extends RunnableTask {

    private final LoadSnapshotTask loadTask;

    ApplySnapshotTask(LoadSnapshotTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void doRun() {
        loadTask.activity.applySnapshot(loadTask.imageData);
    }

}
