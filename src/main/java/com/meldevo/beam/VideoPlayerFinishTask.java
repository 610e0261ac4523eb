/*
 * Runnable task that finishes the given VideoPlayerActivity unconditionally when run, with no null
 * or state checks.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

/**
 * Finishes the video player activity.
 */
class VideoPlayerFinishTask extends RunnableTask {
    final VideoPlayerActivity activity;

    VideoPlayerFinishTask(final VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        activity.finish();
    }
}
