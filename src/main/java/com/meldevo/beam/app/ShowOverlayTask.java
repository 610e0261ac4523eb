package com.meldevo.beam.app;

import com.meldevo.utils.RunnableTask;

/**
 * Posted about one second after an outgoing call is established, so that supportRcs becomes true
 * only after that delay.
 */
class ShowOverlayTask extends RunnableTask {

    final PhoneStateListenerImpl phoneListener;

    ShowOverlayTask(PhoneStateListenerImpl phoneListener) {
        this.phoneListener = phoneListener;
    }

    @Override
    public void doRun() {
        // Does nothing if the call ended before this task ran, because currentCall is null by then.
        if (phoneListener.currentCall != null) {
            phoneListener.currentCall.supportRcs = true;
        }
    }
}
