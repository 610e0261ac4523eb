/*
 * Handles the decline button of the confirmation dialog: it sends code 1 with an empty string,
 * dismisses the dialog and finishes the activity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class ConfirmationDeclineListener implements DialogInterface.OnClickListener {
	final UserAgreementConfirmationActivity activity;

	public ConfirmationDeclineListener(
			UserAgreementConfirmationActivity userAgreementConfirmationActivity) {
		activity = userAgreementConfirmationActivity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.sendConfirmation(1, "");
		dialog.dismiss();
		activity.finish();
	}
}
