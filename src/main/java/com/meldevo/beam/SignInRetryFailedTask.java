/*
 * Restarts sign-in on the owning retry task's activity; that task posts it to the handler when its
 * SDK retry call throws.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class SignInRetryFailedTask extends RunnableTask {

    final SignInRetryWithoutWifiTask owner;

    SignInRetryFailedTask(SignInRetryWithoutWifiTask owner) {
        this.owner = owner;
    }

    @Override
    public void doRun() {
        owner.activity.restartSignIn();
    }

}
