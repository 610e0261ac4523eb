/*
 * UI-thread task posted by the succeeded step; it calls finishSending, then showSending, on the
 * owner's callback.
 */
package com.meldevo.avatar;

import com.meldevo.utils.RunnableTask;

class ProgressSuccessTask extends RunnableTask {

    final AvatarSendHandler handler;

    ProgressSuccessTask(AvatarSendHandler handler) {
        this.handler = handler;
    }

    @Override
    public void doRun() {
        handler.owner.callback.finishSending();
        handler.owner.callback.showSending();
    }
}
