package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;

import com.meldevo.avatar.AvatarSendListener;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.technologyservices.cme.R;

/**
 * Routes avatar upload events to the capture screen.
 */
class ProfileAvatarCallback implements AvatarSendListener {

    final ProfileAvatarCaptureActivity activity;

    ProfileAvatarCallback(ProfileAvatarCaptureActivity profileAvatarCaptureActivity) {
        activity = profileAvatarCaptureActivity;
    }

    /**
     * Closes the screen with RESULT_OK and returns the current user's avatar URL as
     * EXTRA_PHOTO_URL.
     */
    @Override
    public void showSending() {
        String avatarURL = OblafenController.getInstance().getBuddyList().getMyself().avatarURL;
        Intent returnIntent = new Intent();
        returnIntent.putExtra("EXTRA_PHOTO_URL", avatarURL);
        activity.setResult(Activity.RESULT_OK, returnIntent);
        activity.finish();
    }

    /**
     * Shows an error alert and leaves the screen open.
     */
    @Override
    public void hideSending() {
        String msg = activity.getString(R.string.avatar_capture_error);
        ActivityTracker.showAlertDialog(activity, activity.getString(R.string.dialog_error), msg, true);
    }

    @Override
    public void setSendProgress(int percent) {
        activity.updateProgress(percent);
    }

    @Override
    public void finishSending() {
        activity.dismissProgress();
    }

}
