/*
 * Cancel handler for the sign-in continue dialog. It dismisses the current dialog, then aborts
 * sign-in when the activity allows skipping, or restarts it when it does not; this matches the
 * click handler, so cancelling ends the same way.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class SignInContinueCancelListener implements DialogInterface.OnCancelListener {

    final SignInServiceActivity activity;

    SignInContinueCancelListener(SignInServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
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
