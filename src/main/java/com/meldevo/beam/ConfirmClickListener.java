/*
 * Handles the confirm button of the confirmation dialog. When a response is required, it sends
 * code 0 with the typed text, or with an empty string if no PIN is required. It then dismisses the
 * dialog and finishes the activity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.widget.EditText;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	final UserAgreementConfirmationActivity activity;
	private final EditText input;

	public ConfirmClickListener(
			UserAgreementConfirmationActivity confirmationActivity,
			EditText input) {
		activity = confirmationActivity;
		this.input = input;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (activity.confirmation.isResponseRequired()) {
			String text = input.getText().toString();
			String inputStr = "";
			if (activity.confirmation.isPinRequired()) {
				inputStr = text;
			}
			activity.sendConfirmation(0, inputStr);
		}
		dialog.dismiss();
		activity.finish();
	}
}
