/*
 * Dialog button handler that cancels the dialog, so its cancel listener, if any, runs first, and
 * then finishes the IncomingFileTransferSimpleActivity it holds.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

/**
 * Cancels the dialog and finishes the activity.
 */
class IncomingFileTransferSimpleCancelListener implements DialogInterface.OnClickListener {
	final IncomingFileTransferSimpleActivity activity;

	IncomingFileTransferSimpleCancelListener(IncomingFileTransferSimpleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		activity.finish();
	}
}
