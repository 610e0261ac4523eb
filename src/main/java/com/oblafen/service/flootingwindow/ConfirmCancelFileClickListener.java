package com.oblafen.service.flootingwindow;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.OblafenController;

/**
 * Yes: the file transfer is cancelled and the dialog activity closes.
 */
class ConfirmCancelFileClickListener implements DialogInterface.OnClickListener {

    final DialerNativeOverlayController$InCallDialogActivity activity;
    final String ftId;

    ConfirmCancelFileClickListener(DialerNativeOverlayController$InCallDialogActivity activity, String ftId) {
        this.activity = activity;
        this.ftId = ftId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            OblafenController.getInstance().getFt2().cancel(ftId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.finish();
    }
}
