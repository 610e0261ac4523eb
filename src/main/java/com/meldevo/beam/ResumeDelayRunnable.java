/*
 * Deferred resume work for the contacts fragment. It shows or hides the search area according to
 * whether the presence service is polling contacts, and then restores the list state.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.OblafenController;
import oblafen.presence.BuddyPresenceService;

class ResumeDelayRunnable implements Runnable
{
	final ContactsFragment owner;
	ResumeDelayRunnable(ContactsFragment owner)
	{
		this.owner = owner;
	}

	public void run()
	{
		try
		{
			BuddyPresenceService contactManagement = OblafenController.getInstance().getContactManagement();

			// With no presence service, the search area is left as it was.
			if (contactManagement != null)
			{
				owner.showSearchArea(contactManagement.isPollingContacts());
			}
			owner.restoreListState();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
