/*
 * Handles a choice in the avatar source dialog by mapping the item index to a ProfileListFragment
 * action: take a photo, pick from a gallery, open the default gallery, or save an avatar generated
 * from the user's own contact.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.beam.app.AppPreferences;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.ContactHelper;

class AvatarSourceClickListener implements DialogInterface.OnClickListener {
  private final ProfileListFragment screen;

  AvatarSourceClickListener(ProfileListFragment screen) {
    this.screen = screen;
  }

  public void onClick(DialogInterface dialog, int which) {
    if (which == 0) {
      // Records the newest image id before the camera starts, then stores the returned photo path
      // both on the screen and in preferences.
      screen.recentRowId = ActivityTracker.getLatestImageId(screen.getActivity().getContentResolver());
      screen.currentTakePhotoPath = screen.startTakePicture(false);
      AppPreferences.putString(screen.getActivity(), "PREF_AVATAR_TAKE_PHOTO_FILE_PATH",
          screen.currentTakePhotoPath);
    } else if (which == 1) {
      screen.pickImageFromGallery();
    } else if (which == 2) {
      screen.openDefaultGallery();
    } else {
      screen.saveAvatar(UiCommons.getContactAvatarWithInit(
          ContactHelper.getMyContact(screen.getContext()), false));
    }
  }
}
