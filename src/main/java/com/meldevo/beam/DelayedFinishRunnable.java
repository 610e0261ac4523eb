/*
 * Shuts the service side down for the user agreement activity. It broadcasts a shutdown intent to
 * the receiver, which must hold the access permission, and then stops the service. Last, it posts
 * a ForceKillTask on the activity's handler, which finishes the activity.
 */
package com.meldevo.beam;

import android.content.Intent;

import com.oblafen.service.OblafenService;
import com.meldevo.beam.receiver.BeamReceiver;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class DelayedFinishRunnable extends RunnableTask {
	final UserAgreementActivity activity;

	DelayedFinishRunnable(UserAgreementActivity activity) {
		this.activity = activity;
	}

	public void doRun() {
		boolean forceKill = false;
		try {
			Log.log(new Object[] { "ServiceControlActivity: sending shutdown intent" });
			Intent intent = new Intent(activity
					.getApplicationContext(), BeamReceiver.class);
			intent.setAction("com.meldevo.beam.shutdown");
			activity.sendBroadcast(intent,
					"com.meldevo.beam2.ACCESS_BEAM");

			Log.log(new Object[] { "ServiceControlActivity: stop service" });
			Intent stopIntent = new Intent(activity.getApplicationContext(),
					OblafenService.class);
			stopIntent.setAction("com.oblafen.service");
			activity.stopService(stopIntent);
		} catch (Throwable t) {
			t.printStackTrace();
			forceKill = true;
		}

		Log.log("ServiceControlActivity: shutdown complete: forceKill=", Boolean.valueOf(forceKill));
		activity.handler.post(new ForceKillTask(this, forceKill));
	}
}
