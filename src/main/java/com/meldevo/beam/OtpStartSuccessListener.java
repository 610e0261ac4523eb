/*
 * Success callback for starting the OTP listener; it only writes a log line through the sinks and
 * takes no other action.
 */
package com.meldevo.beam;

import com.google.android.gms.tasks.OnSuccessListener;
import com.meldevo.utils.Log;

class OtpStartSuccessListener implements OnSuccessListener<Void> {

    final SignInServiceActivity activity;

    OtpStartSuccessListener(SignInServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Void aVoid) {
        Log.logToSinks("SignInServiceActivity", ": startListeningForOTP onSuccess");
    }

}
