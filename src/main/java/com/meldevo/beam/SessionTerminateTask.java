/*
 * Task carrying a call session that, when run, hands that session to the activity's incoming
 * secondary call handler.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

import oblafen.mmtel.MMtelSession;

class SessionTerminateTask extends RunnableTask {

    SessionTerminateTask(VideoCallActivity owner, MMtelSession callSession) {
        this.owner = owner;
        this.callSession = callSession;
    }

    final VideoCallActivity owner;
    final MMtelSession callSession;

    @Override
    public void doRun() {
        owner.onIncomingSecondaryCall(callSession);
    }
}
