/*
 * Dialog button handler that closes the sign-in warning dialog, clears the activity's reference to
 * it, stops the background service and exits the app.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.DialogInterface;

import com.meldevo.beam.app.BeamApp;

class SignInCancelClickListener
implements DialogInterface.OnClickListener {
    final SignInServiceActivity activity;

    SignInCancelClickListener(SignInServiceActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.activity.wifiWarningDialog = null;
        BeamApp.getInstance().killService(true);
        BeamApp.exitApp((Activity)this.activity);
    }
}
