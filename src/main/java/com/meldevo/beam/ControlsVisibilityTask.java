/*
 * Runs the first pending request found on the activity, checked in this order: create session,
 * accept session, offer video, accept video, unhold, then offering to add local video.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class ControlsVisibilityTask extends RunnableTask {

    ControlsVisibilityTask(VideoCallActivity owner) {
        this.owner = owner;
    }

    final VideoCallActivity owner;

    @Override
    public void doRun() {
        if (owner.createSessionRequested) {
            owner.createSession();
        } else if (owner.acceptSessionRequested) {
            owner.acceptSession();
        } else if (owner.offerVideoRequested) {
            owner.offerVideo();
        } else if (owner.acceptVideoRequested) {
            owner.acceptVideo();
        } else if (owner.unholdRequested) {
            owner.unholdSession();
        } else if (owner.addLocalVideoPending) {
            owner.offerToAddLocalVideo();
        }
    }

}
