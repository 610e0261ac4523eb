/*
 * Dialog button handler that marks the OTA access activity to retry automatically on resume, then
 * opens the system wireless settings screen.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.content.Intent;

class OpenWirelessSettingsListener implements android.content.DialogInterface.OnClickListener {
    final OtaAccessDialogActivity activity;

    OpenWirelessSettingsListener(OtaAccessDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is set before the launch, so it is already true when the user returns from
        // settings.
        activity.autoRetryOnResume = true;
        // If the launch fails, for example because no activity handles the intent, the error is
        // printed and swallowed and the flag stays set.
        try {
            activity.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
