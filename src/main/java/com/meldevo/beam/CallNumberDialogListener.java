package com.meldevo.beam;

import android.content.DialogInterface;

import oblafen.Uri;

/**
 * Dialog button that places the call to the number over the cellular network, then closes
 * the alert activity.
 */
class CallNumberDialogListener implements DialogInterface.OnClickListener
{
	final AlertActivity activity;
	final String phoneNumber;

	CallNumberDialogListener(AlertActivity activity,
			String phoneNumber) {
		this.activity = activity;
		this.phoneNumber = phoneNumber;
	}

	public void onClick(DialogInterface dialog, int which) {
		// The dialog is dismissed before finish so it does not outlive the activity.
		dialog.dismiss();
		UiCommons.placeCsCall(this.activity, new Uri("tel:"
				+ this.phoneNumber));
		this.activity.finish();
	}
}
