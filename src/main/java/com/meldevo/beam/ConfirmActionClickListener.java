/*
 * On confirmation, unblocks the contact shown on the contact card, then runs the chosen capability
 * action with false as its second argument.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class ConfirmActionClickListener implements DialogInterface.OnClickListener
{
	final ContactCardFragment	fragment;
	final CapabilityHolder		item;

	ConfirmActionClickListener(ContactCardFragment fragment,
								CapabilityHolder item)
	{
		this.fragment = fragment;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		// Unblocking comes first, so the action below runs for a contact that is no longer
		// blocked.
		this.fragment.unblockContact();
		this.fragment.onActionSelected(this.item, false);
	}
}
