/*
 * Posted to the UI thread by VideoShareTimerTask; it calls addVideo on that timer task's activity.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class VideoShareAddVideoTask extends RunnableTask {
    final VideoShareTimerTask timerTask;

    VideoShareAddVideoTask(final VideoShareTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void doRun() {
        Log.log("VideoShareActivity:ACTION_ACCEPT_AND_SHARE : addVideo");
        timerTask.activity.addVideo();
    }
}
