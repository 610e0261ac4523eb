/*
 * One-shot task that finishes the video call activity, which it holds through a weak reference.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

import java.lang.ref.WeakReference;

public class FinishActivityTask2 extends RunnableTask {

    public FinishActivityTask2(VideoCallActivity activity) {
        this.activityRef = new WeakReference<VideoCallActivity>(activity);
    }

    private WeakReference<VideoCallActivity> activityRef;

    @Override
    public void doRun() {
        if (activityRef != null) {
            try {
                VideoCallActivity activity = activityRef.get();
                if (activity != null) {
                    activity.finish();
                }
            } finally {
                // The reference is dropped in finally even if finish throws. Later runs then skip
                // the body, so this task can finish the activity at most once.
                activityRef = null;
            }
        }
    }

}
