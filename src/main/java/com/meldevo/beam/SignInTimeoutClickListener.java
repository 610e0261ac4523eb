/*
 * Button handler for the sign-in timeout dialog: it dismisses the dialog, clears the activity's
 * dialog reference so a new dialog can appear, and restarts sign-in.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class SignInTimeoutClickListener implements DialogInterface.OnClickListener {

    final SignInTimeoutDialogTask owner;

    SignInTimeoutClickListener(SignInTimeoutDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        owner.activity.dialog = null;
        owner.activity.restartSignIn();
    }

}
