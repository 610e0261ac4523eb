/*
 * Task that asks the owning video call activity to refresh its state each time the task runs.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class ActivityRefreshTask2 extends RunnableTask {

    ActivityRefreshTask2(VideoCallActivity owner) {
        this.owner = owner;
    }

    final VideoCallActivity owner;

    @Override
    public void doRun() {
        owner.refreshState();
    }

}
