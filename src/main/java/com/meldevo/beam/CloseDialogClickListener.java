/*
 * Dialog button handler that only cancels the dialog; the fragment it holds plays no part in
 * onClick.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class CloseDialogClickListener implements DialogInterface.OnClickListener
{
	final ChatHistoryScreen	fragment;

	CloseDialogClickListener(ChatHistoryScreen fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		dialog.cancel();
	}
}
