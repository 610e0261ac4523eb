package com.oblafen.service.flootingwindow;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.meldevo.utils.Log;

/**
 * Closes the overlay when the call is over; ringing and off-hook are ignored.
 */
class CallStateListener extends PhoneStateListener {

	final DialerNativeOverlayController controller;

	CallStateListener(DialerNativeOverlayController controller) {
		this.controller = controller;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (state == TelephonyManager.CALL_STATE_IDLE) {
			Log.logToSinks("DialerNativeOverlayController: call over, finish");
			this.controller.closeCallback.finish();
		}
	}
}
