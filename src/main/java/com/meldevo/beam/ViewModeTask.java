/*
 * Task that refreshes the activity's pending views through a weak reference, always passing true
 * as the second argument. Mode 1 passes the activity's current pendingViewsVisible value, and any
 * other mode passes false.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

import java.lang.ref.WeakReference;

class ViewModeTask extends RunnableTask {

    public ViewModeTask(int mode, VideoCallActivity activity) {
        this.mode = mode;
        this.activityRef = new WeakReference<VideoCallActivity>(activity);
    }

    private final int mode;
    private final WeakReference<VideoCallActivity> activityRef;

    @Override
    public void doRun() {
        if (activityRef != null) {
            VideoCallActivity activity = activityRef.get();
            if (activity != null) {
                // For example, mode 1 with pendingViewsVisible true refreshes with true, while
                // mode 0 or 2 always refreshes with false.
                if (mode == 1) {
                    activity.refreshPendingViews(activity.pendingViewsVisible, true);
                } else {
                    activity.refreshPendingViews(false, true);
                }
            }
        }
    }
}
