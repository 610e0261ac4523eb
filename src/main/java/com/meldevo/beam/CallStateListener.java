/*
 * Watches the phone call state for the camera capture screen and, when the state reports idle,
 * posts a task to that activity's UI handler that closes it.
 */
package com.meldevo.beam;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.meldevo.utils.Log;

class CallStateListener extends PhoneStateListener {

    final CameraCaptureActivity activity;

    CallStateListener(CameraCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        Log.log("CameraCaptureActivity: onCallStateChanged: state=", state);

        if (state == TelephonyManager.CALL_STATE_IDLE) {
            activity.uiHandler.post(new FinishActivityTask3(this));
        }
    }

}
