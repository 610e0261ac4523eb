/*
 * Dialog button handler that retries sign-in on the activity without closing or clearing the
 * warning dialog; exceptions from the retry are printed and swallowed.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class SignInRetryClickListener2
implements DialogInterface.OnClickListener {
    final SignInServiceActivity activity;

    SignInRetryClickListener2(SignInServiceActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            this.activity.retrySignIn();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
