/*
 * Click handler for a video offer dialog button: it dismisses the dialog and, only when built with
 * openSettings true, opens the system settings app for the given activity through
 * PermissionController.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.DialogInterface;

import com.meldevo.beam.permission.PermissionController;

class VideoOfferDialogListener implements DialogInterface.OnClickListener {

    final boolean openSettings;
    final Activity activity;
    final VideoOfferActivity offerActivity;

    VideoOfferDialogListener(VideoOfferActivity offerActivity, final boolean openSettings, final Activity activity) {
        this.offerActivity = offerActivity;
        this.openSettings = openSettings;
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        // The settings app opens after the dismiss, so the dialog is gone whichever way this
        // branch goes.
        if (openSettings) {
            PermissionController.openSettingsApp(activity);
        }
    }
}
