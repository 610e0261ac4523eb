/*
 * On confirmation, asks the chat history fragment to delete all messages; this handler does not
 * cancel or dismiss the dialog.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class ConfirmClickListener2 implements DialogInterface.OnClickListener
{
	final ChatHistoryScreen	fragment;

	ConfirmClickListener2(ChatHistoryScreen fragment)
	{
		this.fragment = fragment;
	}


	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		this.fragment.deleteAllMessages();
	}
}
