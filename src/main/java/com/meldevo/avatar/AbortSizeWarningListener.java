/*
 * Negative button of the single-file charges dialog shown by FileSender.checkFileSizeWarnings; it
 * cancels the dialog and reports the procedure cancelled.
 */
package com.meldevo.avatar;

import android.content.DialogInterface;

class AbortSizeWarningListener implements DialogInterface.OnClickListener {
	
	final FileSender procedure;

	AbortSizeWarningListener(FileSender procedure){
		this.procedure = procedure;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		procedure.notifyCancelled();
	}
}
