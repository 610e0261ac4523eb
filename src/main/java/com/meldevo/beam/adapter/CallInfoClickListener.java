/*
 * Handles a tap on a call-log row by opening the detail fragment for that row's entry, through the
 * activity held as the delegate's context.
 */
package com.meldevo.beam.adapter;

import android.view.View;

import com.meldevo.beam.CallLogDetailFragment;
import com.meldevo.beam.CallLogHistoryEntry;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.utils.Log;

import oblafen.history.HistoryEntry;

class CallInfoClickListener implements android.view.View.OnClickListener {


    final GlobalCallsAdapterDelegate delegate;
    final CallLogHistoryEntry entry;

    CallInfoClickListener(GlobalCallsAdapterDelegate globalCallsAdapterDelegate, CallLogHistoryEntry entry) {
        delegate = globalCallsAdapterDelegate;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        Log.log( "GlobalCallsAdapterDelegate", " onClick : Info clicked");

        // A remote URI containing "Anonymous" marks a caller with no identity, so no detail screen
        // is opened for it.
        boolean anonymousContact = entry != null && entry.entry != null && entry.entry.remoteUri != null && entry.entry.remoteUri.contains("Anonymous");
        boolean hasEntries = false;

        if (!anonymousContact) {
            HistoryEntry[] entries = entry.getEntries();
            if (entries != null && entries.length > 0) {
                hasEntries = true;
            }
        }

        // The detail fragment opens only for a non-anonymous caller with at least one history
        // entry; a null or empty entries array leaves the tap with no effect.
        if (hasEntries) {
            // opens the CallLogDetailFragment
            CallLogDetailFragment fragment = CallLogDetailFragment.newInstance(entry);
            ((OblafenFragmentActivity) delegate.context).showFragment(fragment, View.NO_ID, View.NO_ID);
        }
    }
}
