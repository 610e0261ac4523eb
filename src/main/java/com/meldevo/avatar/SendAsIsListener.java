/*
 * Positive button of the single-file charges dialog; it cancels the dialog and hands the current
 * filePath on as ready.
 */
package com.meldevo.avatar;

import android.content.DialogInterface;

class SendAsIsListener implements DialogInterface.OnClickListener {

	final FileSender procedure;

	SendAsIsListener(FileSender procedure){
		this.procedure = procedure;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		procedure.fireReadyToBeSent();
	}
}
