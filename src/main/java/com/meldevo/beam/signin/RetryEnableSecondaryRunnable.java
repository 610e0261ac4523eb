/*
 * Secondary resend timer that enables the resend button without checking the retry counts; it does
 * nothing while the fragment is detached or before the button exists.
 */
package com.meldevo.beam.signin;

import com.meldevo.beam.UiCommons;
import com.meldevo.utils.Log;

class RetryEnableSecondaryRunnable implements Runnable {


    final SignInOtpFragment fragment;

    RetryEnableSecondaryRunnable(SignInOtpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() == null) {
            return;
        }
        if (fragment.resendButton == null) {
            return;
        }
        Log.logToSinks("SignInOtpFragment: retryButtonEnableRunnable2");
        UiCommons.setEnabledRecursiveLight(fragment.getActivity(), fragment.resendButton, true);
    }
}
