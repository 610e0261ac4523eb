/*
 * Runnable that, when run with no activities listed as active in OblafenCallReceiver and a
 * logged-in user, sends a local BACKGROUND_CALL broadcast built by
 * OblafenCallReceiver.buildCallIntent.
 */
package com.meldevo.beam.receiver;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.meldevo.beam.app.BeamApp;

class ActivityPausedCheck implements Runnable {
	final OblafenCallReceiver receiver;

	ActivityPausedCheck(OblafenCallReceiver receiver) {

		this.receiver = receiver;
	}

	@Override
	public void run() {
		// The count is read when run executes, so an activity that became active after the task
		// was created stops the broadcast.
		if (OblafenCallReceiver.activeActivities.size() == 0) {
			if (BeamApp.isLoggedIn()) {
				Log.d("OblafenCallReceiver", "Background: active activites = " + OblafenCallReceiver.activeActivities.size());
				Intent intent = OblafenCallReceiver.buildCallIntent("com.oblafen.service.mmtel.BACKGROUND_CALL", null, null);
				LocalBroadcastManager.getInstance(BeamApp.getInstance().getApplicationContext()).sendBroadcast(intent);
			}
		}
	}
}
