/*
 * Callbacks raised by the sign-in pages for loading, resend, number and code submission.
 */
package com.meldevo.beam.signin;

public interface SignInListener {

    void onLoadingStarted();

    void onResendRequested();

    void onPhoneNumberSubmitted(String number, String countryName);

    void onOtpSubmitted(String otp);
}
