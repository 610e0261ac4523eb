/*
 * Dialog button handler whose only action is cancelling the dialog; onClick never uses the
 * fragment it stores.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener
{
	final ChatHistoryScreen	fragment;

	CancelDialogClickListener(ChatHistoryScreen fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		dialog.cancel();
	}
}
