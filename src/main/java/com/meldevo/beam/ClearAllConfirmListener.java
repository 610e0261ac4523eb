/*
 * On confirmation, deletes the local user's call history through the activity's content resolver,
 * then empties and reloads the recent-calls list. After that, when the message store is enabled,
 * it asks the message store manager to sync.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import oblafen.history.HistoryHandler;

class ClearAllConfirmListener implements DialogInterface.OnClickListener {
	final RecentCallsFragment	owner;

	ClearAllConfirmListener(RecentCallsFragment owner) {

		this.owner = owner;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content
	 * .DialogInterface, int)
	 */
	@Override
	public void onClick(final DialogInterface dialog, final int which) {

		// Any failure in deletion or refresh is printed and swallowed, so the message store sync
		// below still runs.
		try {

			final String localUri = OblafenController.getInstance()
					.getLocalUserUri();
			final int deleted = HistoryHandler
					.deleteCallHistory(this.owner.getActivity()
							.getContentResolver(), localUri);

			Log.log(RecentCallsFragment.TAG, ":showClearAllConfirmationDialog: deleted=",
					deleted, ", adapter != null: ", this.owner.adapter != null);
			// The adapter can be null, in which case clearing is skipped; the refresh, schedule
			// and reload calls below still run.
			if (this.owner.adapter != null) {
				this.owner.adapter.clear();
			}
			this.owner.refreshDelayed();
			this.owner.scheduleRefresh();
			this.owner.loadRecentCall();

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (BeamApp.getOblafenConfig().messageStoreEnabled) {
			// getMessageStoreManager is called twice here: the first call only guards the second
			// against a null result.
			if (OblafenController.getInstance().getMessageStoreManager(
					this.owner.getContext()) != null) {
				OblafenController.getInstance().getMessageStoreManager(
						this.owner.getContext()).sync();
			}
		}
	}
}
