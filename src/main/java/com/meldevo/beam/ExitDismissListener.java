/*
 * For a dialog button, dismisses the dialog and then has the VideoCallActivity reject the video
 * offer.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class ExitDismissListener implements DialogInterface.OnClickListener
{
	final VideoCallActivity activity;

	ExitDismissListener( VideoCallActivity activity)
	{
		this.activity = activity;
	}

	@Override public void onClick( DialogInterface dialog, int which )
	{
		dialog.dismiss();
		activity.rejectVideoOffer();
	}
}
