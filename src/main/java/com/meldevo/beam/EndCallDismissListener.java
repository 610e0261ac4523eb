/*
 * For a dialog button, dismisses the dialog and then has the VideoCallActivity prepare to accept
 * the pending video offer.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class EndCallDismissListener implements DialogInterface.OnClickListener
{
	final VideoCallActivity activity;

	EndCallDismissListener( VideoCallActivity activity)
	{
		this.activity = activity;
	}

	@Override public void onClick( DialogInterface dialog, int which )
	{
		dialog.dismiss();
		activity.prepareToAcceptVideoOffer();
	}
}
