/*
 * Button handler that dismisses the current dialog first, then aborts sign-in when the activity
 * allows skipping and restarts it when it does not; exceptions are printed and swallowed.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class SignInContinueClickListener implements DialogInterface.OnClickListener {

    final SignInServiceActivity activity;

    SignInContinueClickListener(SignInServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            activity.dismissCurrentDialog();
            if (activity.allowSkip) {
                activity.abortSignIn();
            } else {
                activity.restartSignIn();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
