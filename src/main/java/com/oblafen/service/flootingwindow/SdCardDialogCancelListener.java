package com.oblafen.service.flootingwindow;

import android.content.DialogInterface;

/**
 * A cancelled SD card message closes its activity.
 */
class SdCardDialogCancelListener implements DialogInterface.OnCancelListener {

    final DialerNativeOverlayController$ShowSDCardMissingActiviy activity;

    SdCardDialogCancelListener(DialerNativeOverlayController$ShowSDCardMissingActiviy activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
