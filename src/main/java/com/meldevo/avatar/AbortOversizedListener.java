/*
 * Negative button of the multiple-file charges dialog shown by
 * FileSender.showMultipleSizeWarnings; it cancels the dialog and reports the procedure cancelled.
 */
package com.meldevo.avatar;

import android.content.DialogInterface;

class AbortOversizedListener implements DialogInterface.OnClickListener {
	
	final FileSender procedure;

	AbortOversizedListener(FileSender procedure){
		this.procedure = procedure;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		procedure.notifyCancelled();
	}
}
