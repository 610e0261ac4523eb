/*
 * Dialog button handler that cancels the dialog and then closes the contact picker through the
 * fragment's finishPicker.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class ClearSearchDialogListener implements DialogInterface.OnClickListener
{
	final ContactPickerFragment fragment;

	ClearSearchDialogListener(ContactPickerFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		this.fragment.finishPicker();
	}
}
