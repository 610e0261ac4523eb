package com.oblafen.service.flootingwindow;

import android.content.DialogInterface;

/**
 * A cancelled image-share dialog closes its activity.
 */
class ImageDialogCancelListener implements DialogInterface.OnCancelListener {

    final DialerNativeOverlayController$InCallDialogActivity activity;
    final String ftId;

    ImageDialogCancelListener(DialerNativeOverlayController$InCallDialogActivity activity, String ftId) {
        this.activity = activity;
        this.ftId = ftId;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
