/*
 * Dialog button handler that cancels the dialog, which fires any cancel listener set on it, and
 * then finishes IncomingFileTransferActivity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

/**
 * Cancels the dialog and finishes the activity.
 */
class IncomingFileTransferCancelListener implements DialogInterface.OnClickListener {
	final IncomingFileTransferActivity activity;

	IncomingFileTransferCancelListener(IncomingFileTransferActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		activity.finish();
	}
}
