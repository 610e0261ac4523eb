/*
 * Timer task that closes the settings fragment's progress dialog if it is still showing, then
 * clears the field so later checks find no dialog.
 */
package com.meldevo.beam;

import java.util.TimerTask;

class ProgressDismissTask extends TimerTask {

	/* ---- Fields ---- */

	final SettingsFragment owner;

	/* ---- Constructor ---- */

	ProgressDismissTask(SettingsFragment settingsFragment) {
		owner = settingsFragment;
	}

	/* ---- Public methods ---- */

	@Override
	public void run() {
		if (null != owner.progressDialog && owner.progressDialog.isShowing()) {
			owner.progressDialog.dismiss();
			owner.progressDialog = null;
		}
	}
}
