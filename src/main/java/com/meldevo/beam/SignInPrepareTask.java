/*
 * Loads all avatars through UiCommons, using the sign-in activity as context, each time this task
 * runs.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class SignInPrepareTask extends RunnableTask {

    final SignInServiceActivity activity;

    SignInPrepareTask(SignInServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        UiCommons.loadAllAvatars(activity);
    }

}
