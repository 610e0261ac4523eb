/*
 * Dialog button handler that cancels the dialog, aborts the running sign-in, and opens the service
 * settings screen through an implicit intent action.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.content.Intent;

class ServiceSettingsClickListener implements DialogInterface.OnClickListener {

    final SignInErrorDialogTask owner;

    ServiceSettingsClickListener(SignInErrorDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            dialog.cancel();
            owner.activity.abortSignIn();
            Intent i = new Intent("com.meldevo.beam.IMS_SERVICE_SETTINGS");
            // NEW_TASK lets the settings screen start in its own task; the KILL_SERVER extra is
            // set to true for the receiving screen to read.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("KILL_SERVER", true);
            owner.activity.startActivity(i);
        } catch (Exception e) {
            // Any failure, including no screen matching the action, is printed and swallowed.
            e.printStackTrace();
        }
    }

}
