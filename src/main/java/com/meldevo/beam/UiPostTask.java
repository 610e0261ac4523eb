/*
 * A UI-thread step that reaches the fragment through the UiPostRunnable that created it and calls
 * updatePublishTime.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class UiPostTask extends RunnableTask {
    final UiPostRunnable task;

    UiPostTask(UiPostRunnable task) {
        this.task = task;
    }

    @Override
    public void doRun() {
        task.screen.updatePublishTime();
    }
}
