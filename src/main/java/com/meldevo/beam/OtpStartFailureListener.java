/*
 * Failure callback for starting the OTP listener; it only writes a log line through the sinks and
 * takes no other action on the exception.
 */
package com.meldevo.beam;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.meldevo.utils.Log;

class OtpStartFailureListener implements OnFailureListener {

    final SignInServiceActivity activity;

    OtpStartFailureListener(SignInServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        Log.logToSinks("SignInServiceActivity", ": startListeningForOTP onFailure");
    }

}
