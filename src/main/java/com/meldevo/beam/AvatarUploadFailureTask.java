package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

/**
 * The avatar upload failed: the progress is closed and the user is told.
 */
class AvatarUploadFailureTask extends RunnableTask {

    final ProfileListFragment screen;

    AvatarUploadFailureTask(ProfileListFragment screen) {
        this.screen = screen;
    }

    @Override
    public void doRun() {
        if (screen.getActivity() == null) {
            return;
        }
        screen.dismissProgressDialog();
        screen.showToastById(R.string.avatar_capture_failed);
    }
}
