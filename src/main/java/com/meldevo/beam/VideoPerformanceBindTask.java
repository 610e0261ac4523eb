/*
 * Refreshes the video performance settings screen once its monitoring service is bound; the
 * service connection posts it to the app handler.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class VideoPerformanceBindTask
extends RunnableTask {
    final VideoPerformanceServiceConnection connection;

    VideoPerformanceBindTask(VideoPerformanceServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void doRun() {
        this.connection.activity.refreshUISettings();
    }
}
