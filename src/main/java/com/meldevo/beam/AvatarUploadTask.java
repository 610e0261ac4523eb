/*
 * Stores a newly chosen avatar on the device and, when the app config allows, uploads it. doRun
 * first saves a lossless PNG copy through the profile. If avatarUploadEnabled is set, it then
 * posts a JPEG copy to the avatar manager, marks the profile published, and posts a success or
 * failure task to the main thread. A RefreshProfileTask follows 2 seconds later on the fragment's
 * handler in every case.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.os.Handler;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.RunnableTask;

import java.io.ByteArrayOutputStream;

import oblafen.OblafenException;
import oblafen.avatar.AvatarManager;

class AvatarUploadTask extends RunnableTask {
    final ProfileListFragment screen;
    final Bitmap avatar;

    AvatarUploadTask(ProfileListFragment screen, Bitmap avatarBitmap) {
        this.screen = screen;
        this.avatar = avatarBitmap;
    }

    @Override
    public void doRun() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG ignores the quality argument of 100. This byte array is the copy kept in the local
        // profile, separate from the JPEG that is uploaded.
        avatar.compress(Bitmap.CompressFormat.PNG, 100, bos);
        BeamApp.getInstance().getMyProfile().saveAvatar(bos.toByteArray());
        if(BeamApp.getConfig().avatarUploadEnabled) {
            byte[] data = ActivityTracker.compressAvatarToJpeg(avatar);
            AvatarManager avatarManager = OblafenController.getInstance().getAvatar();
            // The handler is bound to the main looper, so the success and failure tasks run on the
            // UI thread even when doRun does not.
            Handler handler = new Handler(screen.getActivity().getMainLooper());
            try {
                // The profile is marked published only after postAvatarPhoto returns without a
                // OblafenException.
                avatarManager.postAvatarPhoto(data);
                MyProfile.getInstance(screen.getActivity()).markPublished();
                handler.post(new AvatarUploadSuccessTask(screen));
            } catch (OblafenException ce) {
                // show error
                handler.post(new AvatarUploadFailureTask(screen));
                ce.printStackTrace();
            }
        }
        // Queued whether the upload was disabled, succeeded or failed, 2000 ms after this point.
        screen.handler.postDelayed(new RefreshProfileTask(screen), 2000);
    }
}
