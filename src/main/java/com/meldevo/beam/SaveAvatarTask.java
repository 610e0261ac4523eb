/*
 * Stores a new avatar bitmap in the local profile and, when avatar upload is enabled in the
 * config, also posts it to the server; it runs on the thread started by saveAvatar. With upload
 * on, the avatar background colour is filled in and ActivityTracker.bitmapToBytes encodes the
 * image. With upload off, the image is PNG-encoded and only saved locally.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

import java.io.ByteArrayOutputStream;

import oblafen.OblafenException;
import oblafen.avatar.AvatarManager;

class SaveAvatarTask extends RunnableTask
{
    //------------------------------------------------------------------------
    final OutTheBoxProfilePicFragment fragment;
    //------------------------------------------------------------------------
    final Bitmap bitmap;

    //========================================================================
    SaveAvatarTask(OutTheBoxProfilePicFragment fragment, Bitmap bitmap)
    {
        //--------------------------------------------------------------------
        this.fragment = fragment;
        this.bitmap = bitmap;
    }

    //------------------------------------------------------------------------
    @Override
    public void doRun()
    {
        if (BeamApp.getOblafenConfig().avatarUploadEnabled)
        {
            final Bitmap avatar = UiCommons.fillBackground(bitmap, fragment.getActivity().getResources().getColor(R.color.avatar_bg));

            byte[] data = ActivityTracker.bitmapToBytes(avatar);
            AvatarManager am = OblafenController.getInstance().getAvatar();

            // store the new avatar locally
            BeamApp.getInstance().getMyProfile().saveAvatar(data);

            // The local save happens before the upload, so the avatar is kept even if posting
            // fails.
            try
            {
                // post this new avatar to the server
                am.postAvatarPhoto(data);
                // Only a successful post marks the profile published.
                MyProfile.getInstance(fragment.getActivity()).markPublished();
            }
            catch (OblafenException e)
            {
                e.printStackTrace();

                // retry once
                if (fragment.retryAllowed)
                {
                    // The flag is cleared before retrying, so if the retry also fails no further
                    // attempt starts; the retry calls saveAvatar again, on a new thread, with the
                    // same bitmap.
                    fragment.retryAllowed = false;
                    fragment.saveAvatar(bitmap);
                }
            }
        }
        else
        {
            final ByteArrayOutputStream data = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, data);

            // store the new avatar locally
            BeamApp.getInstance().getMyProfile().saveAvatar(data.toByteArray());
        }
    }
}
