/*
 * Dialog button handler that cancels its dialog and then finishes the SubmitLogCatActivity it was
 * given, whichever button was pressed.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class FinishActivityClickListener implements DialogInterface.OnClickListener
{
	final SubmitLogCatActivity activity;

	FinishActivityClickListener(final SubmitLogCatActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		activity.finish();
	}
}
