/*
 * Cancel listener of FileSender's error dialog; any cancel of the dialog reports the procedure
 * cancelled.
 */
package com.meldevo.avatar;

import android.content.DialogInterface;

class ProcedureCancelListener implements DialogInterface.OnCancelListener {

	final FileSender procedure;
	ProcedureCancelListener(FileSender procedure){
		this.procedure = procedure;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		procedure.notifyCancelled();
	}
}
