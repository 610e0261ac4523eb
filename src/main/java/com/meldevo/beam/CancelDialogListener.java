/*
 * Dialog button listener that cancels the dialog it belongs to. The button index is not checked,
 * so it behaves the same on whichever button it is attached to.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

/**
 * 
 * Dialog listener for canceling.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {

	final RecentCallsFragment	owner;

	CancelDialogListener(RecentCallsFragment owner) {

		this.owner = owner;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content
	 * .DialogInterface, int)
	 */
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}

}
