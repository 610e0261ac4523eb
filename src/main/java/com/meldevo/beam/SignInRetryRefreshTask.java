/*
 * Asks the sign-in activity to refresh its session each time this task runs; refreshSession does
 * all the work.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class SignInRetryRefreshTask extends RunnableTask {

    final SignInServiceActivity activity;

    SignInRetryRefreshTask(SignInServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        activity.refreshSession();
    }

}
