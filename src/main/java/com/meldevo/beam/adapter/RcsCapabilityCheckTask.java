/*
 * Runs through TaskScheduler for a row whose uid is not registered. It reads the contact's URIs
 * from the content resolver and filters them by capability. The badge update is posted to the
 * current activity's UI thread, because the view must not be touched from this thread. Any
 * exception, including a missing current activity, is printed and ends the check.
 */
package com.meldevo.beam.adapter;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;

import java.util.List;

import oblafen.Uri;
import oblafen.buddylist.Buddy;

/**
 * Background check for whether any of a contact's URIs has HAS_RCSE; it updates the
 * badge on the UI thread and registers the uid if so.
 */
class RcsCapabilityCheckTask implements Runnable
{
	final ContactsAdapterDelegate adapter;
	final Contact contact;
	final ContactViewHolder holder;
	RcsCapabilityCheckTask(ContactsAdapterDelegate adapter, Contact contact, ContactViewHolder holder)
	{
		this.adapter = adapter;
		this.contact = contact;
		this.holder = holder;
	}
	@Override
	public void run()
	{
		try
		{
			List<Uri> rcsCapableList = com.oblafen.service.CapabilityFilter.filterByCapability(ContactHelper.getContactUris(adapter.context.getContentResolver(), contact), Buddy.HAS_RCSE);
			// An empty or null filtered list means not capable, and the badge is then hidden.
			final boolean hasRCSCap = (rcsCapableList != null) && (rcsCapableList.size() > 0) ? true : false;
			Log.log("GlobalContactsAdapterDelegate", ": getItemView queueTask: hasRCSCap=", hasRCSCap);
			ActivityTracker.getCurrentActivity().runOnUiThread(new RcsBadgeUpdater(this, hasRCSCap));
			if (hasRCSCap)
			{
				// The uid is registered with itself as the value, so later binds see it as
				// registered and skip this check.
				BeamApp.getInstance().registerUid(contact.uid, contact.uid);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
