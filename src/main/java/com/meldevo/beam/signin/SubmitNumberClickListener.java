/*
 * Dialog button handler that submits the phone number it was built with through the owning phone
 * fragment, but only if the owner allows the attempt.
 */
package com.meldevo.beam.signin;

import android.content.DialogInterface;

import com.meldevo.utils.Log;

class SubmitNumberClickListener implements DialogInterface.OnClickListener {
    final PhoneNumberFragment owner;
    private final String phoneNumber;

    SubmitNumberClickListener(PhoneNumberFragment phoneNumberFragment, String phoneNumber) {
        this.owner = phoneNumberFragment;
        this.phoneNumber = phoneNumber;
    }

    public void onClick(DialogInterface dialog, int which) {
        String phoneNumberToSubmit = this.phoneNumber;
        // replaceFirst removes only the first "0", which is the leading one here: "0501" becomes
        // "501", and "00" becomes "0".
        if (this.phoneNumber.startsWith("0")) {
            phoneNumberToSubmit = phoneNumberToSubmit.replaceFirst("0", "");
        }
        Log.log(PhoneNumberFragment.TAG, ": onClick: phoneNumberToSubmit=", phoneNumberToSubmit);
        if (this.owner.isAttemptAllowed(phoneNumberToSubmit)) {
            // Loading is reported before the submission starts.
            this.owner.notifyLoadingStarted();
            this.owner.submitPhoneNumber(this.phoneNumber);
        }
    }
}
