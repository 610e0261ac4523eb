/*
 * The positive-button handler of the sign-out dialog. It deprovisions the app through BeamApp and
 * ignores both the dialog and the button index.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.beam.app.BeamApp;

class SignOutClickListener implements DialogInterface.OnClickListener {
    final ProfileFragment screen;

    SignOutClickListener(ProfileFragment screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BeamApp.getInstance().deprovision();
    }
}
