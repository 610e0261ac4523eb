/*
 * Dialog button handler that cancels the dialog, with the same effect as DialogCancelListener.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener
{
	final ContactPickerFragment fragment;

	DismissDialogListener(ContactPickerFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
