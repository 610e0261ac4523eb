/*
 * Runs a background capability check for one call-log row. It gets the contact's buddy URIs from
 * the contacts provider and keeps those that CapabilityFilter passes for Buddy.HAS_RCSE. If any
 * survive, the contact counts as capable. The result goes back to the UI thread through
 * RecentCallAdapter$1$1, which toggles the holder's badge icon. A positive result also registers
 * the contact's uid with BeamApp, so later binds in getRowView see isUidRegistered and show the
 * badge without scheduling this task again.
 */
package com.meldevo.beam.views;

import com.oblafen.service.CapabilityFilter;
import com.meldevo.beam.CallLogHistoryEntry;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.Uri;
import oblafen.buddylist.Buddy;

class RecentCallAdapter$1 implements Runnable {
	final Contact contact;
	final RecentCallAdapter adapter;
	final CallLogHistoryEntry entry;
	final RecentCallAdapter$ViewHolder holder;
	
	RecentCallAdapter$1(RecentCallAdapter this$0, Contact contact, CallLogHistoryEntry entry, RecentCallAdapter$ViewHolder holder){
		this.adapter = this$0;
		this.contact = contact;
		this.entry = entry;
		this.holder = holder;
	}
	
	@Override
	public void run(){
			try {
					ArrayList<Uri> uris = ContactHelper.getBuddyUris(ActivityTracker.getCurrentActivity().getContentResolver(),contact);
					Log.log("RecentCallAdapter", ": getItemView queueTask: entry.entry.remoteUri=", entry.entry.remoteUri, ", buddyUris=", uris);
					final List<Uri> rcsUris = CapabilityFilter.filterUris(uris, Buddy.HAS_RCSE);
					// A null filtered list and an empty one both count as no capability.
					final boolean hasRCSCap = null != rcsUris && rcsUris.size() > 0;
					Log.log("RecentCallAdapter", ": getItemView queueTask: hasRCSCap=", hasRCSCap);
					ActivityTracker.getCurrentActivity().runOnUiThread(new RecentCallAdapter$1$1(this, hasRCSCap));
					if(hasRCSCap){
						BeamApp.getInstance().registerUid(contact.uid, contact.uid);
					}
			} catch (Exception e) {
				// Any exception is only printed, and the badge keeps the GONE state that
				// getRowView set before scheduling this task.
				e.printStackTrace();
			}
	}
}
