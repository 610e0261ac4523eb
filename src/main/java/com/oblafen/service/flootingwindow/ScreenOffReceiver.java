package com.oblafen.service.flootingwindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldevo.utils.Log;

/**
 * Closes the overlay when the screen goes off.
 */
class ScreenOffReceiver extends BroadcastReceiver {

	final DialerNativeOverlayController controller;

	ScreenOffReceiver(DialerNativeOverlayController controller) {
		this.controller = controller;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			Log.logToSinks("DialerNativeOverlayController: onReceive: action=", action);
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				this.controller.closeCallback.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
