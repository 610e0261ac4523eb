/*
 * Dialog button handler on the video offer screen. If all camera permissions are granted, it
 * accepts the offer and closes the screen. Otherwise it asks the activity to check camera
 * permission again and leaves the screen open.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.beam.permission.PermissionController;

class PermissionOkListener implements DialogInterface.OnClickListener {

    PermissionOkListener(VideoOfferActivity activity) {
        this.activity = activity;
    }

    final VideoOfferActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean cameraHasPermission = PermissionController.hasAllPermissionsGranted(activity, PermissionController.cameraPermissions);
        if (cameraHasPermission) {
            activity.accept();
            activity.finish();
        } else {
            activity.checkCameraPermission();
        }
    }
}
