/*
 * Updates the pager's contact-search loading layout from the contact-management service's polling
 * count. It then schedules the pager's blockOverlayRunnable on the UI handler after 700 ms.
 */
package com.meldevo.beam;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import oblafen.presence.BuddyPresenceService;

class ContactSearchPoller implements Runnable {
final HomeActivityPager pager;

ContactSearchPoller(HomeActivityPager pager) {
	this.pager = pager;
}

/*
 * (non-Javadoc)
 *
 * @see java.lang.Runnable#run()
 */

@Override
public void run() {
	int contactsInPoll = 0;
	if (BeamApp.isServiceReady()) {
		OblafenController ns = OblafenController.getInstance();
		BuddyPresenceService s = ns.getContactManagement();
		if (s != null) {
			try {
				// The returned count is treated as the number of contacts still being polled; any
				// value above zero shows the loading layout.
				contactsInPoll = s.isPollingContacts();
				pager.updateSearchLoadingLayout((contactsInPoll >
			        0) ? true : false, contactsInPoll);
			} catch (RuntimeException ex) {
				// log and keep polling
				Log.log(HomeActivityPager.TAG,
			        " searchingContactsRunnable RuntimeException");
			}
		}
	}
	// Scheduled on every run, even when the service is not ready or an exception was caught, so
	// the checks go on.
	pager.uiHandler.postDelayed(pager.blockOverlayRunnable, 700);
}
}
