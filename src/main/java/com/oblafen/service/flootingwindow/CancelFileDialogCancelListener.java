package com.oblafen.service.flootingwindow;

import android.content.DialogInterface;

/**
 * A cancelled cancel-file dialog closes its activity; the transfer goes on.
 */
class CancelFileDialogCancelListener implements DialogInterface.OnCancelListener {

    final DialerNativeOverlayController$InCallDialogActivity activity;

    CancelFileDialogCancelListener(DialerNativeOverlayController$InCallDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
