/*
 * Clears the sign-in activity's dialog reference when its dialog is cancelled, so later checks for
 * dialog == null treat no dialog as showing.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class SignInCancelListener implements DialogInterface.OnCancelListener {

    final SignInServiceActivity activity;

    SignInCancelListener(SignInServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.dialog = null;
    }

}
