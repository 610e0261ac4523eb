package com.meldevo.beam;

import android.content.DialogInterface;

/**
 * Cancels the delete by closing the dialog only.
 */
class DialogCancelListener2 implements DialogInterface.OnClickListener
{
	final ContactsFragment owner;
	DialogCancelListener2(ContactsFragment owner)
	{
		this.owner = owner;
	}
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
