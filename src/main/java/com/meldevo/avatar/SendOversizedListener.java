/*
 * Positive button of the multiple-file charges dialog; it cancels the dialog and hands the batch
 * on as ready.
 */
package com.meldevo.avatar;

import android.content.DialogInterface;

class SendOversizedListener implements DialogInterface.OnClickListener {

	final FileSender procedure;

	SendOversizedListener(FileSender procedure){
		this.procedure = procedure;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		procedure.fireReadyToBeSent();
	}
}
