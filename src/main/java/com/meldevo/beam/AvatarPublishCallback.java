/*
 * Relays the outcome of an avatar publish to the owning ProfileListFragment. On success it
 * schedules AvatarPublishedTask on the shared timer after a 100 ms delay. On failure it closes the
 * progress dialog and shows an error alert. Progress messages arrive as string resource ids and
 * are shown as toasts.
 */
package com.meldevo.beam;

import com.meldevo.avatar.publish.AvatarPublishListener;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

class AvatarPublishCallback implements AvatarPublishListener {
    final ProfileListFragment screen;

    AvatarPublishCallback(ProfileListFragment screen) {
        this.screen = screen;
    }

    @Override
    public void onPublishSuccess() {
        Log.log("ProfileVcardSocialScreen: publishAvatarBitmap: onAvatarPublishSuccessfull");
        // AvatarPublishedTask runs on the scheduler's timer 100 ms from now, not inline in this
        // callback.
        TaskScheduler.getTimer().schedule(new AvatarPublishedTask(screen), 100);
    }

    @Override
    public void onPublishFailed() {
        // The progress dialog is dismissed before the alert is raised, so it does not stay over
        // the error message.
        dismissProgress();
        ActivityTracker.showAlert(screen.getString(R.string.dialog_error),
                screen.getString(R.string.avatar_capture_failed));
    }

    @Override
    public void onPublishProgress(int progressMessage) {
        screen.showToastById(progressMessage);

    }

    @Override
    public void dismissProgress() {
        screen.dismissProgressDialog();
    }
}
