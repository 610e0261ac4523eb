/*
 * Debug-only avatar circle click handler; it opens the same contact preview dialog as the plain
 * contact click but passes the contact's tag line.
 */
package com.meldevo.beam.adapter;

import android.view.View;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;

class ContactTagClickListener implements View.OnClickListener
{
	final ContactsAdapterDelegate adapter;
	final Contact contact;
	ContactTagClickListener(ContactsAdapterDelegate adapter, Contact contact)
	{
		this.adapter = adapter;
		this.contact = contact;
	}
	@Override
	public void onClick(View v)
	{
		ActivityTracker.showContactPreviewDialog(adapter.context, contact, null, contact.displayName, "", contact.getTagLine(), null, null, false);
	}
}
