/*
 * Timer task that refreshes the activity's debug text on each run. It cancels itself once the
 * weakly held activity has been collected, so the timer stops firing for a screen that is gone.
 */
package com.meldevo.beam;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

final class StatsRefreshTimerTask extends TimerTask {
    public StatsRefreshTimerTask(VideoCallActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    private final WeakReference<VideoCallActivity> activityRef;

    @Override
    public void run() {
        try {
            if (activityRef != null) {
                VideoCallActivity activity = activityRef.get();
                if (activity != null) {
                    activity.refreshDebugText(true);
                } else {
                    this.cancel();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
