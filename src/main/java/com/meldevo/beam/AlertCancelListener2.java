package com.meldevo.beam;

import android.content.DialogInterface;

/**
 * Exits the alert activity when the dialog is canceled.
 */
class AlertCancelListener2 implements DialogInterface.OnCancelListener {
	final AlertActivity activity;

	AlertCancelListener2(AlertActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.exitAndKillService();
	}
}
