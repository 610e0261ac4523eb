/*
 * Delayed task that presses the OTP page's submit button, but only while the fragment is still
 * attached to an activity.
 */
package com.meldevo.beam.signin;

class AutoSubmitRunnable implements Runnable {

    final SignInOtpFragment fragment;

    AutoSubmitRunnable(SignInOtpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null) {
            fragment.submitButton.performClick();
        }
    }
}
