/*
 * Task that refreshes the video call transition views with false, but only while the activity's
 * videoRejected flag is unset.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class CallStartTask extends RunnableTask {

    CallStartTask(VideoCallActivity owner) {
        this.owner = owner;
    }

    final VideoCallActivity owner;

    @Override
    public void doRun() {
        if (!owner.videoRejected) {
            owner.refreshVideoCallTransitionViews(false);
        }
    }
}
