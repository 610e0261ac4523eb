/*
 * Task that refreshes the in-call activity's call info and call state, then hangs up the call with
 * the stored id.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.RunnableTask;

class HangUpRunnable extends RunnableTask {
    final DialerInCallActivity activity;
    final String tempKey;

    HangUpRunnable(DialerInCallActivity ctx, String tempKey) {
        this.activity = ctx;
        this.tempKey = tempKey;
    }

    @Override
    public void doRun() {
        activity.refreshCallsInfo();
        activity.refreshCallState();
        // With a null id, only the refresh runs.
        if (tempKey != null)
            VoiceCallHandler.getCallService().hangUpCallWithId(tempKey);
    }
}
