/*
 * Saves a bitmap as the user's avatar for ProfileAvatarDefaultActivity. When the config enables
 * it, the bitmap is first published through the Oblafen avatar manager, and it is then stored in
 * the local profile. The publishing outcome is reported back by posting one of the activity's two
 * actions to its main looper.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.os.Handler;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

import java.io.ByteArrayOutputStream;

import oblafen.OblafenException;
import oblafen.avatar.AvatarManager;

/**
 * Saves an avatar from ProfileAvatarDefaultActivity
 */
class SaveAvatarTask2 extends RunnableTask {
    final ProfileAvatarDefaultActivity activity;
    final Bitmap bitmap;

    SaveAvatarTask2(ProfileAvatarDefaultActivity a, Bitmap bitmap) {
        this.activity = a;
        this.bitmap = bitmap;
    }

    @Override
    public void doRun() {
        Log.log("ProfileAvatarDefaultActivity: saveAvatar:");
        // With publishing disabled, neither action is posted and only the local save below runs.
        if (BeamApp.getOblafenConfig().avatarPublishingEnabled) {
            // The published bytes come from the bitmap after UiCommons.fillBackground with the
            // avatar_bg color; the local copy below is compressed from the unchanged bitmap.
            byte[] image = ActivityTracker.bitmapToBytes(
                    UiCommons.fillBackground(bitmap, activity.getResources().getColor(R.color.avatar_bg)));

            AvatarManager avatar = OblafenController.getInstance().getAvatar();
            // Bound to the main looper so the posted actions run on the UI thread, whichever
            // thread runs this task.
            Handler handler = new Handler(activity.getMainLooper());

            try {
                // On success the profile is marked published and pendingAction is posted to the
                // main thread. On a OblafenException, secondaryAction is posted instead.
                avatar.postAvatarPhoto(image);

                MyProfile.getInstance(activity).markPublished();
                handler.post(activity.pendingAction);
            } catch (OblafenException e) {
                handler.post(activity.secondaryAction);
                e.printStackTrace();
            }
        }

        // Runs after a successful or a failed publish alike, so the local avatar is updated even
        // when publishing fails.
        final ByteArrayOutputStream b = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, b);
        BeamApp.getInstance().getMyProfile().saveAvatar(b.toByteArray());
    }
}
