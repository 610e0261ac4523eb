package com.meldevo.beam;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;

/**
 * Reloads the contact, rebuilds the service UI and runs itself again every 15 seconds.
 */
class PeriodicRefreshRunnable2 implements Runnable
{
	final ContactCardFragment	fragment;

	PeriodicRefreshRunnable2(ContactCardFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void run()
	{
		// An unknown number has no stored contact to reload, so its placeholder is kept.
		Contact reloaded = ContactHelper.getContactByUid(this.fragment.getActivity().getContentResolver(),
										this.fragment.contact.uid);
		if (reloaded != null) {
			this.fragment.contact = reloaded;
		}
		this.fragment.initServiceUi();
		// Posts itself again, so the refresh repeats until the callback is removed from the
		// handler.
		this.fragment.handler.postDelayed(this, 15000L); // 15 sec
	}
}
