/*
 * Closes the share error dialog when its OK button is pressed.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class ShareErrorDismissListener implements DialogInterface.OnClickListener
{
	final ShareResultTask task;

	ShareErrorDismissListener( ShareResultTask task )
	{
		this.task = task;
	}

	@Override public void onClick( DialogInterface dialog, int which )
	{
		dialog.dismiss();
	}
}
