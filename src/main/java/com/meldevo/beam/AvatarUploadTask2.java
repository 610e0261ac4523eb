/*
 * Saves the chosen avatar bitmap to the local profile and, when the app configuration enables
 * avatar upload, also publishes it. With upload on, the bitmap is flattened onto the avatar
 * background colour and compressed to JPEG. Those bytes are saved locally before the post, so a
 * failed post still leaves the local copy. With upload off, only a lossless PNG is stored.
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

class AvatarUploadTask2 extends RunnableTask {
  final OutTheBoxPermissionsFragment fragment;
  final Bitmap avatarBitmap;

  AvatarUploadTask2(OutTheBoxPermissionsFragment fragment, Bitmap avatarBitmap) {
    this.fragment = fragment;
    this.avatarBitmap = avatarBitmap;
  }

  @Override
  public void doRun() {
    if (BeamApp.getOblafenConfig().avatarUploadEnabled) {
      byte[] avatarJpegData = ActivityTracker.compressAvatarToJpeg(UiCommons.fillBackground(avatarBitmap, fragment.getActivity().getResources().getColor(R.color.avatar_bg)));
      AvatarManager avatar = OblafenController.getInstance().getAvatar();
      BeamApp.getInstance().getMyProfile().saveAvatar(avatarJpegData);
      try {
        avatar.postAvatarPhoto(avatarJpegData);
        MyProfile.getInstance(fragment.getActivity()).markPublished();
      } catch (OblafenException e) {
        e.printStackTrace();
        // Clearing active before saveAvatar means a later failing task skips this fallback unless
        // something sets active again.
        if (fragment.active) {
          fragment.active = false;
          fragment.saveAvatar(avatarBitmap);
        }
      }
    } else {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
      BeamApp.getInstance().getMyProfile().saveAvatar(stream.toByteArray());
    }
  }
}
