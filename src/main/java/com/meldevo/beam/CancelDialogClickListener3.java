/*
 * Dialog button handler that cancels the dialog it belongs to, whichever button index was pressed.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class CancelDialogClickListener3 implements DialogInterface.OnClickListener
{
	final SubmitLogCatActivity activity;

	CancelDialogClickListener3(final SubmitLogCatActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
