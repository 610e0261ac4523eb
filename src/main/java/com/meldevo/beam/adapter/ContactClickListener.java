/*
 * Debug-only avatar click handler that opens a contact preview dialog with the contact's display
 * name, an empty string and no tag line.
 */
package com.meldevo.beam.adapter;

import android.view.View;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;

class ContactClickListener implements View.OnClickListener
{
	final ContactsAdapterDelegate adapter;
	final Contact contact;
	ContactClickListener(ContactsAdapterDelegate adapter, Contact contact)
	{
		this.adapter = adapter;
		this.contact = contact;
	}
	@Override
	public void onClick(View v)
	{
		ActivityTracker.showContactPreviewDialog(adapter.context, contact, null, contact.displayName, "", null, null, null, false);
	}
}
