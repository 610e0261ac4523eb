/*
 * Runs at most one pending session action on the activity, chosen in a fixed priority order. A
 * session awaiting video out is finalized first, then come accept session, offer video, accept
 * video and unhold; if no flag is set, nothing happens.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class ControlsStateTask extends RunnableTask {

    ControlsStateTask(VideoCallActivity owner) {
        this.owner = owner;
    }

    final VideoCallActivity owner;

    @Override
    public void doRun() {
        if (owner.awaitingVideoOut) {
            owner.finalizeCreateSession();
        } else if (owner.acceptSessionRequested) {
            owner.acceptSession();
        } else if (owner.offerVideoRequested) {
            owner.offerVideo();
        } else if (owner.acceptVideoRequested) {
            owner.acceptVideo();
        } else if (owner.unholdRequested) {
            owner.unholdSession();
        }
    }
}
