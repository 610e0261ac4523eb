/*
 * Task that, when run, calls onStop on the activity's call session.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class VideoShareStopTask extends RunnableTask {
    final VideoShareActivity activity;

    VideoShareStopTask(final VideoShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        this.activity.callSession.onStop();
    }
}
