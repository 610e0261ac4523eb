/*
 * Handles a choice from the avatar options list built by
 * ProfileAvatarEditHelper.showEditOptionsDialog, where positions 0, 1 and 2 follow the order of
 * that list's entries. Position 0 opens a single-image picker whose selection goes to
 * PickedImageListener and on to cropping. Position 1 hands off to OutTheBoxActivity. Any other
 * position clears the stored take-photo path and deletes the profile avatar.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;

import com.example.filepicker.FilePicker;
import com.example.filepicker.MediaType;
import com.example.filepicker.SelectionMode;
import com.example.filepicker.Theme;
import com.meldevo.beam.app.AppPreferences;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

final class PhotoOptionsClickListener implements DialogInterface.OnClickListener {
    final Context context;

    PhotoOptionsClickListener(Context c) {
        this.context = c;
    }

    public void onClick(DialogInterface dialog, int item) {
        Log.log("ProfileAvatarEditHelper:  showTakePhotoDialog: onClick: item=", item);

        if (item == 0) {
            // The picker is bound to the activity ActivityTracker reports as current, cast to
            // AppCompatActivity; a current activity of another type throws ClassCastException
            // here.
            FilePicker.builder().withActivity((AppCompatActivity) ActivityTracker.getCurrentActivity())
                    .mediaType(MediaType.IMAGE)
                    .theme(Theme.WHITE)
                    .selectionMode(SelectionMode.SINGLE)
                    .spanCount(context.getResources().getColor(R.color.skin_second_color))
                    .showCamera(true)
                    .withListener(new PickedImageListener(this))
                    .show();

        } else if (item == 1) {
            OutTheBoxActivity.showProfilePicture(context, 1);
        } else {
            AppPreferences.putString(context, "PREF_AVATAR_TAKE_PHOTO_FILE_PATH", null);

            BeamApp.getInstance().getMyProfile().deleteAvatar();
        }
    }
}
