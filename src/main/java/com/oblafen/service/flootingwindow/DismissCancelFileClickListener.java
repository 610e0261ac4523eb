package com.oblafen.service.flootingwindow;

import android.content.DialogInterface;

/**
 * No: the transfer goes on and the dialog activity closes.
 */
class DismissCancelFileClickListener implements DialogInterface.OnClickListener {

    final DialerNativeOverlayController$InCallDialogActivity activity;

    DismissCancelFileClickListener(DialerNativeOverlayController$InCallDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
