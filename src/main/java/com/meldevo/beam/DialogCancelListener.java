/*
 * Dialog button handler whose only effect is to cancel the dialog, which also triggers any cancel
 * listener set on it.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener
{
	final ContactPickerFragment fragment;

	DialogCancelListener(ContactPickerFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
