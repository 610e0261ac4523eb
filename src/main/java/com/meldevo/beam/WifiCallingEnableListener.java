/*
 * Dialog button handler that closes the dialog, then asks the alert activity to turn on Wi-Fi
 * calling, passing that activity and the message stored at construction.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class WifiCallingEnableListener implements DialogInterface.OnClickListener {

    final String message;
    final AlertActivity activity;

    WifiCallingEnableListener(AlertActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.turnOnWiFiCalling(activity, message);
    }
}
