/*
 * Handles the agreement dialog's settings button: it cancels the dialog, dismisses the agreement
 * with false, then starts the service settings screen in a new task with KILL_SERVER set to true.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.content.Intent;

class SettingsClickListener implements DialogInterface.OnClickListener {
	final UserAgreementActivity activity;

	SettingsClickListener(UserAgreementActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		activity.dismissAgreement(false);

		Intent intent = new Intent("com.meldevo.beam.IMS_SERVICE_SETTINGS");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("KILL_SERVER", true);
		activity.startActivity(intent);
	}
}
