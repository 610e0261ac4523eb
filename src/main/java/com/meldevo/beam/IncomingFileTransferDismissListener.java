/*
 * Dialog button handler that cancels the dialog, rather than only dismissing it, so any cancel
 * listener runs; it then finishes IncomingFileTransferActivity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

/**
 * Cancels the dialog and finishes the activity.
 */
class IncomingFileTransferDismissListener implements DialogInterface.OnClickListener {
	final IncomingFileTransferActivity activity;

	IncomingFileTransferDismissListener(IncomingFileTransferActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		activity.finish();
	}
}
