package com.meldevo.beam;

import android.view.View;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

/**
 * Shows the captured photo and turns the button into "use as avatar". With no photo, it shows an
 * error and leaves the buttons unchanged.
 */
class AvatarPreviewTask extends RunnableTask {
    final ProfileAvatarCaptureActivity activity;

    AvatarPreviewTask(ProfileAvatarCaptureActivity avatarCaptureActivity) {
        activity = avatarCaptureActivity;
    }

    @Override
    public void doRun() {
        if (activity.capturedPhoto == null) {
            String title = activity.getString(R.string.dialog_error);
            String msg = activity.getString(R.string.avatar_capture_error);
            ActivityTracker.showMessage(title, msg);
        } else {
            // The snap-again button and its separator appear only once a photo exists.
            activity.snapAgainButton.setVisibility(View.VISIBLE);
            activity.buttonSeparator.setVisibility(View.VISIBLE);
            activity.takePhotoButton.setText(activity.getString(R.string.avatar_capture_use_as_avatar));
            activity.takePhotoButton.setEnabled(true);
            activity.pictureView.setImageBitmap(activity.capturedPhoto);
            activity.pictureView.setVisibility(View.VISIBLE);
        }
    }
}
