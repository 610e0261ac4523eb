package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.Contact;

/**
 * Confirms a delete: closes the dialog, then deletes the contact.
 */
class ContactDialogCancelListener implements DialogInterface.OnClickListener
{
	final ContactsFragment owner;
	final Contact contact;
	
	ContactDialogCancelListener(ContactsFragment owner, Contact contact)
	{
		this.owner = owner;
		this.contact = contact;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		owner.deleteContact(contact);
	}
}
