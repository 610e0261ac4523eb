/*
 * Task that finishes the floating background video call activity, which it holds by strong
 * reference, each time it runs.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class FinishFloatingTask extends RunnableTask {

    FinishFloatingTask(VideoCallFloatingBackgroundActivity owner) {
        this.owner = owner;
    }

    final VideoCallFloatingBackgroundActivity owner;

    @Override
    public void doRun() {
        owner.finish();
    }

}
