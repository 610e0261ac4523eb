/*
 * Handles the agreement dialog's decline button by dismissing the dialog and then telling the
 * activity to decline the agreement.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class DeclineClickListener implements DialogInterface.OnClickListener {
	final UserAgreementActivity activity;

	DeclineClickListener(UserAgreementActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.activity.declineUserAgreement();
	}
}
