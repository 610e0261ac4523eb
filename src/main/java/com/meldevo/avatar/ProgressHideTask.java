/*
 * UI-thread task posted by the failed step; it calls finishSending, then hideSending, on the
 * owner's callback.
 */
package com.meldevo.avatar;

import com.meldevo.utils.RunnableTask;

class ProgressHideTask extends RunnableTask {

    final AvatarSendHandler handler;

    ProgressHideTask(AvatarSendHandler handler) {
        this.handler = handler;
    }

    @Override
    public void doRun() {
        handler.owner.callback.finishSending();
        handler.owner.callback.hideSending();
    }
}
