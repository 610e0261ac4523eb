package com.oblafen.service.flootingwindow;

import android.content.DialogInterface;

import com.meldevo.beam.UiCommons;

/**
 * Item 0 takes the image with the camera, any other picks it from the gallery; the activity then
 * closes.
 */
class ImageShareSourceClickListener implements DialogInterface.OnClickListener {

    final DialerNativeOverlayController$ShowSendImageShareActiviy activity;
    final String remoteUri;

    ImageShareSourceClickListener(DialerNativeOverlayController$ShowSendImageShareActiviy activity, String remoteUri) {
        this.activity = activity;
        this.remoteUri = remoteUri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            UiCommons.openCameraActivity(activity, remoteUri);
        } else {
            UiCommons.openPickerShare(activity, remoteUri);
        }
        activity.finish();
    }
}
