/*
 * Dialog button handler that dismisses the dialog and then finishes the alert activity that hosts
 * it.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class FinishActivityDialogListener implements DialogInterface.OnClickListener
{
	final AlertActivity activity;
	FinishActivityDialogListener(AlertActivity activity)
	{
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		this.activity.finish();
	}
}
