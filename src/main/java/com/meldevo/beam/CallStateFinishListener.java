/*
 * Closes the incoming-call overlay as soon as the phone leaves the ringing state.
 */
package com.meldevo.beam;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateFinishListener extends PhoneStateListener {
final IncomingCallOverlayActivity activity;
/**
 * @param incomingCallOverlayActivity
 */
CallStateFinishListener(IncomingCallOverlayActivity incomingCallOverlayActivity) {
	activity = incomingCallOverlayActivity;
}

/*
 * (non-Javadoc)
 *
 * @see android.telephony.PhoneStateListener#onCallStateChanged(int,
 *      java.lang.String)
 */

@Override
public void onCallStateChanged(int state, String incomingNumber) {
	// Idle and off-hook both finish the activity, so the overlay goes away whether the call was
	// answered or dropped.
	if (state != TelephonyManager.CALL_STATE_RINGING) {
		activity.finish();
	}
}
}
