/*
 * Dialog button handler that opens the system date and time settings screen for a result, started
 * from the sign-in activity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.content.Intent;

class DateSettingsClickListener implements DialogInterface.OnClickListener {

    final SignInServiceActivity activity;

    DateSettingsClickListener(SignInServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
            // Request code 101 comes back to the sign-in activity's onActivityResult when that
            // settings screen returns; this handler does not dismiss the dialog itself.
            activity.startActivityForResult(intent, 101);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
