/*
 * Opens a location history entry on tap. Shared locations (TYPE_11) and answered location requests
 * (TYPE_13 with content) are parsed with LocationShareInfo. A parse failure shows an
 * invalid-location error. Otherwise the map screen opens, or for TYPE_11 the map is shared instead
 * when shareMapOnLocationClick is set. An unanswered request may open the request dialog, and any
 * exception is printed and swallowed.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.view.View;

import com.meldevo.beam.MyLocationActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.ShareHelper;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import oblafen.ft2.LocationShareInfo;
import oblafen.history.HistoryEntry;

class ChatTextView$OnLocationEntryClickListener implements View.OnClickListener {

	private final HistoryEntry entry;

	public ChatTextView$OnLocationEntryClickListener(HistoryEntry entry) {
		this.entry = entry;
	}

	@Override
	public void onClick(View v) {
		try {
			// Entry types other than TYPE_13 and TYPE_11 fall through both branches, so the tap
			// does nothing.
			if (entry.type == HistoryEntry.TYPE_13) {
				if (entry.content == null) {
					// this is a location request we should negotiate
					if (entry.extraFlags == 0 && !entry.outgoing) {
						BeamDialog.showLocationRequestDialog(ActivityTracker.getCurrentActivity(), entry);
					}
				} else {
					// provide the location inline
					Context context = ActivityTracker.getAppContext();
					LocationShareInfo locationShareInfo = LocationShareInfo.fromHistoryEntry(entry);
					// Validate points beings shown
					if (locationShareInfo == null) {
						ActivityTracker.showMessage(context.getString(R.string.dialog_error), context.getString(R.string.chat_txtview_invalid_location));
					} else {
						MyLocationActivity.showViewLocation(ActivityTracker.getCurrentActivity(), entry);
					}
				}
			} else if (entry.type == HistoryEntry.TYPE_11) {

				Log.log(new Object[]{"ChatTextView onClick: msgType=TYPE_LOCATION"});

				Context context = ActivityTracker.getAppContext();
				LocationShareInfo location = LocationShareInfo.fromHistoryEntry(entry);
				if (location == null) {
					ActivityTracker.showMessage(context.getString(R.string.dialog_error), context.getString(R.string.chat_txtview_invalid_location));
				} else {
					if (BeamApp.getInstance().shareMapOnLocationClick) {
						ShareHelper.sendMap(v.getContext(), entry);
					} else {
						// provide the location inline
						MyLocationActivity.showViewLocation(ActivityTracker.getCurrentActivity(), entry);
					}
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
