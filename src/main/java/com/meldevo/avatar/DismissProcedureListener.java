/*
 * Negative button of the compress-multiple dialog; it dismisses the dialog and reports the
 * procedure cancelled.
 */
package com.meldevo.avatar;

import android.content.DialogInterface;

class DismissProcedureListener implements DialogInterface.OnClickListener {
	
	final FileSender procedure;

	DismissProcedureListener(FileSender procedure){
		this.procedure = procedure;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		procedure.notifyCancelled();
	}
}
