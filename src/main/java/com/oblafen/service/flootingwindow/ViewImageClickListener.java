package com.oblafen.service.flootingwindow;

import android.content.DialogInterface;

import com.meldevo.beam.UiCommons;

/**
 * Opens the shared image in a viewer app and closes the dialog activity.
 */
class ViewImageClickListener implements DialogInterface.OnClickListener {

    final DialerNativeOverlayController$InCallDialogActivity activity;
    final String filePath;
    final String ftId;

    ViewImageClickListener(DialerNativeOverlayController$InCallDialogActivity activity, String filePath, String ftId) {
        this.activity = activity;
        this.filePath = filePath;
        this.ftId = ftId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UiCommons.openFileWithNativeApp(activity, filePath);
        activity.finish();
    }
}
