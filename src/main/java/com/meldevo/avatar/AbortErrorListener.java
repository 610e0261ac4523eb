/*
 * Handles the OK button of the error dialog that FileSender builds: it cancels the dialog, then
 * reports the whole procedure as cancelled.
 */
package com.meldevo.avatar;

import android.content.DialogInterface;

class AbortErrorListener implements DialogInterface.OnClickListener {

	final FileSender procedure;

	AbortErrorListener(FileSender procedure){
		this.procedure = procedure;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.cancel();
		procedure.notifyCancelled();
	}
}
