/*
 * Handles a choice in a contact options dialog by comparing the clicked item's text with two
 * string resources. The first match creates a new contact from the stored contact and uri, and the
 * second opens a contact picker. Any other item does nothing.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.meldevo.portal.controllers.Contact;
import com.technologyservices.cme.R;

import oblafen.Uri;

final class ContactOptionsListener implements DialogInterface.OnClickListener
{
	final CharSequence[] items;
	final Activity activity;
	final Contact contact;
	final Uri uri;
	
	ContactOptionsListener(final CharSequence[] items, final Activity activity, final Contact contact, final Uri uri)
	{
		this.items = items;
		this.activity = activity;
		this.contact = contact;
		this.uri = uri;	
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Items are matched by their displayed text, not by position, so the array must hold the
		// exact resource strings; a which outside the array throws.
		if (items[which].equals(activity.getString(R.string.chat_new_contact_item1)))
		{
			dialog.cancel();
			dialog.dismiss();
			UiCommons.createNewContact(activity, contact, uri);
		}
		else if (items[which].equals(activity.getString(R.string.chat_new_contact_item2)))
		{
			dialog.cancel();
			dialog.dismiss();
			// The picker needs a FragmentActivity; for a plain Activity the dialog still closes
			// but nothing opens.
			if (activity instanceof FragmentActivity)
			{
				UiCommons.showContactPicker((FragmentActivity) activity);
			}
		}
	}
}
