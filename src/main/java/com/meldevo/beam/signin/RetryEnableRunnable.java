/*
 * Primary resend timer. Each run counts itself in enabledRetryCount and enables the resend button
 * only when that count equals retryCount, so of several pending timers only the newest one takes
 * effect.
 */
package com.meldevo.beam.signin;

import com.meldevo.beam.UiCommons;
import com.meldevo.utils.Log;

class RetryEnableRunnable implements Runnable {

    final SignInOtpFragment fragment;

    RetryEnableRunnable(SignInOtpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // A run that returns early here is not counted.
        if (fragment.getActivity() == null) {
            return;
        }
        if (fragment.resendButton == null) {
            return;
        }
        fragment.enabledRetryCount++;
        Log.logToSinks("SignInOtpFragment: retryButtonEnableRunnable");
        if (fragment.retryCount == fragment.enabledRetryCount) {
            UiCommons.setEnabledRecursiveLight(fragment.getActivity(), fragment.resendButton, true);
        }
    }
}
