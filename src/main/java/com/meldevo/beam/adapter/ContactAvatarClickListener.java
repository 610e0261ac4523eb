/*
 * Click handler that ContactsAdapterDelegate attaches to a contact row's surface view, capturing
 * the contact bound at that time. The activity is recorded with ActivityTracker before the card is
 * shown, and the check on the context's type guards both casts.
 */
package com.meldevo.beam.adapter;

import android.view.View;

import com.meldevo.beam.ContactCardFragment;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;

/**
 * Opens the contact card fragment when the adapter's context is a OblafenFragmentActivity and does
 * nothing otherwise.
 */
class ContactAvatarClickListener implements View.OnClickListener
{
	final ContactsAdapterDelegate adapter;
	final Contact contact;
	ContactAvatarClickListener(ContactsAdapterDelegate adapter, Contact contact)
	{
		this.adapter = adapter;
		this.contact = contact;
	}
	@Override
	public void onClick(View v)
	{
		if (adapter.context instanceof OblafenFragmentActivity)
		{
			// Recording the current activity comes first, so the fragment is shown from a tracked
			// activity.
			ActivityTracker.trackActivity(((OblafenFragmentActivity)adapter.context));
			ContactCardFragment contactCardFragment = ContactCardFragment.newInstance(contact);
			((OblafenFragmentActivity)adapter.context).showFragment(contactCardFragment, -1, -1);
		}
	}
}
