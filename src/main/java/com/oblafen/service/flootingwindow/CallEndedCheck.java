package com.oblafen.service.flootingwindow;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.meldevo.utils.Log;

/**
 * Posted once after start: closes the overlay when the call ended before the listener was up.
 */
class CallEndedCheck implements Runnable {

	final DialerNativeOverlayController controller;

	CallEndedCheck(DialerNativeOverlayController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		TelephonyManager tm = (TelephonyManager) this.controller.rootView.getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
			Log.logToSinks("DialerNativeOverlayController: CallEndedCheck: no call, finish");
			this.controller.closeCallback.finish();
		}
	}
}
