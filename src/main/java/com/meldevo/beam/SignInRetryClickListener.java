/*
 * Retry button handler that dismisses the current dialog and restarts provisioning at the pager
 * position captured when the listener was made. Exceptions are printed and swallowed.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class SignInRetryClickListener implements DialogInterface.OnClickListener {

    final SignInServiceActivity activity;
    final int position;

    SignInRetryClickListener(SignInServiceActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            activity.dismissCurrentDialog();
            activity.onStartProvisioning(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
