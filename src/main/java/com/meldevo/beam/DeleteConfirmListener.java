package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.Contact;

/**
 * Confirms a delete: closes the dialog, then deletes the contact.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener
{
	final ContactsFragment owner;
	final Contact contact;
	
	DeleteConfirmListener(ContactsFragment owner, Contact contact)
	{
		this.owner = owner;
		this.contact = contact;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		ContactsFragment.access$2100(owner, contact);
	}
}
