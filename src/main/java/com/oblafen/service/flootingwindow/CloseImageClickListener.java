package com.oblafen.service.flootingwindow;

import android.content.DialogInterface;

/**
 * Closes the image-share dialog activity.
 */
class CloseImageClickListener implements DialogInterface.OnClickListener {

    final DialerNativeOverlayController$InCallDialogActivity activity;
    final String ftId;

    CloseImageClickListener(DialerNativeOverlayController$InCallDialogActivity activity, String ftId) {
        this.activity = activity;
        this.ftId = ftId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
