/*
 * Asks the sign-in activity to refresh its session each time this task runs; refreshSession does
 * all the work.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class SignInRefreshTask extends RunnableTask {

    final SignInServiceActivity activity;

    SignInRefreshTask(SignInServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        activity.refreshSession();
    }

}
