package com.oblafen.service.flootingwindow;

import android.content.DialogInterface;

/**
 * A cancelled source choice closes the activity.
 */
class ImageShareDialogCancelListener implements DialogInterface.OnCancelListener {

    final DialerNativeOverlayController$ShowSendImageShareActiviy activity;

    ImageShareDialogCancelListener(DialerNativeOverlayController$ShowSendImageShareActiviy activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
