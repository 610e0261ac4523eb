/*
 * Closes the camera capture activity reached through a CallStateListener, calling finish only if
 * it is not already finishing.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class FinishActivityTask3 extends RunnableTask {

    private final CallStateListener callStateListener;

    FinishActivityTask3(CallStateListener callStateListener) {
        this.callStateListener = callStateListener;
    }

    @Override
    public void doRun() {
        if (!callStateListener.activity.isFinishing()) {
            callStateListener.activity.finish();
        }
    }

}
