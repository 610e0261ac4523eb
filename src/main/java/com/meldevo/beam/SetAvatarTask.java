/*
 * Makes a captured bitmap the user's avatar. It saves a PNG in the local profile; when avatar
 * upload is on, it also uploads a JPEG version and marks the profile published, then clears the
 * avatar cache. Any exception marks the attempt failed, and the outcome is always posted to
 * AvatarResultTask on the UI handler.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import java.io.ByteArrayOutputStream;

class SetAvatarTask extends RunnableTask {

    final CameraIntegrationActivity activity;
    private final ImageCaptureData imageData;

    SetAvatarTask(CameraIntegrationActivity activity, ImageCaptureData imageData) {
        this.activity = activity;
        this.imageData = imageData;
    }

    @Override
    public void doRun() {
        boolean success = false;
        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on this output.
            imageData.bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

            BeamApp.getInstance().getMyProfile().saveAvatar(baos.toByteArray());
            if (BeamApp.getOblafenConfig().avatarUploadEnabled) {
                byte[] data = ActivityTracker.compressAvatarToJpeg(imageData.bitmap);
                OblafenController.getInstance().getAvatar().postAvatarPhoto(data);

                // markPublished is reached only after postAvatarPhoto returns without throwing.
                MyProfile.getInstance(activity).markPublished();
            }
            ActivityTracker.deleteAvatarCache(OblafenController.getInstance().getMyself(), 2);
            success = true;

        } catch (Exception e) {
            Log.logError(e,
                    new String[] { "CameraIntegrationActivity: failed to set as avatar" });
            success = false;
        }

        // Posted outside the try, so the result task runs after success and failure alike.
        activity.uiHandler.post(new AvatarResultTask(this, success));
    }

}
