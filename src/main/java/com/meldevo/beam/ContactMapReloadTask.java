package com.meldevo.beam;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.RunnableTask;

/**
 * Rebuilds the adapter's RCS lookup maps on a worker thread, then asks the main thread to redraw.
 */
class ContactMapReloadTask extends RunnableTask {

	final ContactPickerRowAdapter adapter;

	ContactMapReloadTask(ContactPickerRowAdapter a) {
		this.adapter = a;
	}

	@Override
	public void doRun() {
		// The maps are cleared and set to null first, so rows drawn during the reload treat every
		// contact as not RCS instead of using stale data.
		if (adapter.contactIndex != null) {
			adapter.contactIndex.clear();
			adapter.contactIndex = null;
		}

		if (adapter.rcsUriMap != null) {
			adapter.rcsUriMap.clear();
			adapter.rcsUriMap = null;
		}

		// Retrieve the contact list.  This list contains all the phone
		// numbers and UIDs capable of RCS.
		if (adapter.acsEnabled) {
			adapter.contactIndex = UiCommons.getRcsContactIdMap(adapter.getContext());
		} else {
			adapter.contactIndex = UiCommons.getChatCapableUids(adapter.getContext());
		}

		// Load the RCS URI map as well if requested.
		if (adapter.loadRcsMap) {
			adapter.rcsUriMap = UiCommons.getChatCapableUris(adapter.getContext());
		}

		// Update the main thread with the current adapter data.
		ActivityTracker.getMainHandler().post(new NotifyDataSetChangedTask(this));
	}

}
