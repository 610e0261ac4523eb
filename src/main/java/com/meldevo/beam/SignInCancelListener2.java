/*
 * Cancel listener for the sign-in warning dialog that clears the activity's reference, so a later
 * timeout can show a new warning.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class SignInCancelListener2
implements DialogInterface.OnCancelListener {
    final SignInServiceActivity activity;

    SignInCancelListener2(SignInServiceActivity act) {
        this.activity = act;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.wifiWarningDialog = null;
    }
}
