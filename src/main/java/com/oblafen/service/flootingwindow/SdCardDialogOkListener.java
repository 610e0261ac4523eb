package com.oblafen.service.flootingwindow;

import android.content.DialogInterface;

/**
 * OK on the SD card message closes its activity.
 */
class SdCardDialogOkListener implements DialogInterface.OnClickListener {

    final DialerNativeOverlayController$ShowSDCardMissingActiviy activity;

    SdCardDialogOkListener(DialerNativeOverlayController$ShowSDCardMissingActiviy activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
