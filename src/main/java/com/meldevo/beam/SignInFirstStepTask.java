/*
 * Calls the sign-in activity's runFirstStep each time this task runs.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class SignInFirstStepTask extends RunnableTask {

    final SignInServiceActivity activity;

    SignInFirstStepTask(SignInServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        activity.runFirstStep();
    }

}
