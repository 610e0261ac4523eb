/*
 * Dialog button handler that only cancels the dialog; the stored fragment is not used.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener
{
	final ChatHistoryScreen	fragment;

	DismissDialogClickListener(ChatHistoryScreen fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		dialog.cancel();
	}
}
