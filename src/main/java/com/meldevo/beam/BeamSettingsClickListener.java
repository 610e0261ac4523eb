/*
 * Dialog button handler for the sign-in error dialog: it cancels the dialog, then opens the Beam
 * settings screen from the owning task's activity, passing false.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class BeamSettingsClickListener implements DialogInterface.OnClickListener {

    final SignInErrorDialogTask owner;

    BeamSettingsClickListener(SignInErrorDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            dialog.cancel();
            BeamSettingsActivity.start(owner.activity, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
