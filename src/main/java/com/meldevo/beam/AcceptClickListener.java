/*
 * Handles the agreement dialog's accept button: it dismisses the dialog, then dismisses the
 * agreement when the message type is 4 and otherwise accepts it.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class AcceptClickListener implements DialogInterface.OnClickListener {
	final UserAgreementActivity activity;

	AcceptClickListener(UserAgreementActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (activity.message.type == 4) {
			this.activity.dismissAgreement(true);
		} else {
			this.activity.acceptUserAgreement();
		}
	}
}
