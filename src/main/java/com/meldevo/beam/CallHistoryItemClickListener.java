/*
 * Handles taps on the recent-calls list by looking up the CallLogHistoryEntry at the tapped
 * position in the fragment's adapter. It opens a CallLogDetailFragment through the hosting
 * OblafenFragmentActivity when the entry is neither flagged nor from an anonymous remote.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.AdapterView;

import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.utils.Log;

import oblafen.history.HistoryEntry;

class CallHistoryItemClickListener implements AdapterView.OnItemClickListener {
    final RecentCallsFragment owner;

    CallHistoryItemClickListener(RecentCallsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        CallLogHistoryEntry entry = (CallLogHistoryEntry) owner.adapter.getItem(position);
        // Flagged entries are the placeholder that ReloadCallLogTask appends when more history is
        // available.
        if (entry == null || entry.flagged) {
            return;
        }

        HistoryEntry hentry = entry.entry;
        Log.log(RecentCallsFragment.TAG, " onClick : Info clicked");
        boolean isAddable;
        // A remoteUri containing "Anonymous" sets isAddable, and that skips the detail view below.
        if (hentry != null && (hentry != null && hentry.remoteUri != null) && hentry.remoteUri.contains("Anonymous")) {
            isAddable = true;
        } else {
            isAddable = false;
        }
        if (!isAddable) {
            HistoryEntry[] entries = entry.getEntries();
            // The detail view opens only when the entry groups at least one HistoryEntry.
            isAddable = entries != null && entries.length > 0;

            if (isAddable) {
                CallLogDetailFragment fragment = CallLogDetailFragment.newInstance(entry);
                ((OblafenFragmentActivity) owner.getActivity()).showFragment(fragment, -1, -1);
            }
        }
    }
}
