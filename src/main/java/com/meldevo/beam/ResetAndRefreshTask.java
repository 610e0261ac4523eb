/*
 * Task that uses a weak reference to the video call activity. It first re-initialises the unhold
 * session state and then refreshes the activity, so the refresh sees the reset state. If the
 * activity is gone, it does nothing.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

import java.lang.ref.WeakReference;

class ResetAndRefreshTask extends RunnableTask {
    public ResetAndRefreshTask(VideoCallActivity activity){
        this.activityRef = new WeakReference<VideoCallActivity>(activity);
    }

    private final WeakReference<VideoCallActivity> activityRef;

    @Override
    public void doRun() {
        if(activityRef != null) {
            VideoCallActivity activity = activityRef.get();
            if(activity != null) {
                activity.initUnholdSession();
                activity.refreshState();
            }
        }
    }
}
