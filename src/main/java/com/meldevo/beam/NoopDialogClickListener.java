/*
 * Dialog button handler that only cancels the dialog; the fragment it stores is not used.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class NoopDialogClickListener implements DialogInterface.OnClickListener
{
	final ChatHistoryScreen	fragment;

	NoopDialogClickListener(ChatHistoryScreen fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		dialog.cancel();
	}
}
