package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

/**
 * The avatar upload went through: the progress shown for it is closed.
 */
class AvatarUploadSuccessTask extends RunnableTask {

    final ProfileListFragment screen;

    AvatarUploadSuccessTask(ProfileListFragment screen) {
        this.screen = screen;
    }

    @Override
    public void doRun() {
        if (screen.getActivity() == null) {
            return;
        }
        screen.dismissProgressDialog();
    }
}
