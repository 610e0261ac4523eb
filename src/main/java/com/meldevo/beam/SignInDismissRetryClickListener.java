/*
 * Dialog button handler that closes the sign-in warning, clears the activity's dialog reference so
 * a later timeout may show another, and retries sign-in; any exception is only printed.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class SignInDismissRetryClickListener
implements DialogInterface.OnClickListener {
    final SignInServiceActivity activity;

    SignInDismissRetryClickListener(SignInServiceActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            dialog.cancel();
            this.activity.wifiWarningDialog = null;
            this.activity.retrySignIn();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
