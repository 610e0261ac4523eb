/*
 * Task that refreshes the activity's state through a weak reference, so a pending task does not
 * keep a finished activity alive. Once the activity has been collected, running the task does
 * nothing.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

import java.lang.ref.WeakReference;

class DisplayUpdateTask extends RunnableTask {
    public DisplayUpdateTask(VideoCallActivity activity) {
        this.activityRef = new WeakReference<VideoCallActivity>(activity);
    }

    private final WeakReference<VideoCallActivity> activityRef;

    @Override
    public void doRun() {
        if (activityRef != null) {
            VideoCallActivity activity = activityRef.get();
            if (activity != null) {
                activity.refreshState();
            }
        }
    }
}
