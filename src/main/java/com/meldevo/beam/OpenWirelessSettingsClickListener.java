/*
 * Dialog button handler on the sign-in screen that closes the connectivity warning and opens the
 * system wireless settings.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.content.Intent;

class OpenWirelessSettingsClickListener
implements DialogInterface.OnClickListener {
    final SignInServiceActivity activity;

    OpenWirelessSettingsClickListener(SignInServiceActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // Clearing the reference lets a later sign-in timeout show the warning again.
        this.activity.wifiWarningDialog = null;
        // Any failure to start the settings screen is printed and goes no further.
        try {
            this.activity.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
