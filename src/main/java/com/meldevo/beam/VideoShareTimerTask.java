/*
 * Timer task that, on each firing, posts an add-video task to the activity's UI thread, because
 * Timer runs on its own thread.
 */
package com.meldevo.beam;

import java.util.TimerTask;

class VideoShareTimerTask extends TimerTask {
    final VideoShareActivity activity;

    VideoShareTimerTask(final VideoShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new VideoShareAddVideoTask(this));
    }
}
