/*
 * When the blocked-contact dialog is confirmed, unblocks the contact found from the fragment's uri
 * and then selects VIP. Selecting VIP only updates the checkboxes; nothing is saved until Update.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.ContactHelper;

class RemoveConfirmListener implements DialogInterface.OnClickListener
{
	final VipDialogFragment owner;

	RemoveConfirmListener( VipDialogFragment owner )
	{
		this.owner = owner;
	}

	@Override public void onClick( DialogInterface dialog, int which )
	{
		ContactHelper.unblockContact( owner.getContext(), ContactHelper.getContactByAndroidUri( owner.getContext().getContentResolver(), owner.uri ) );
		owner.setSelectedOption( VipOption.VIP );
	}
}
