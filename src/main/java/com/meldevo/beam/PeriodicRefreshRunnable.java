/*
 * A self-rescheduling refresh for the call log detail fragment. On each run, when the service is
 * ready, it rediscovers the contact's capabilities and builds a normalized URI from the detail
 * entry's remote URI. It tags that URI with the contact id if a contact is known, then refreshes
 * the fragment's actions. It then reposts itself to the fragment's handler 15 seconds later.
 */
package com.meldevo.beam;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.ContactHelper;

import oblafen.Uri;
import oblafen.history.HistoryEntry;

class PeriodicRefreshRunnable implements Runnable
{
    final CallLogDetailFragment fragment;

    PeriodicRefreshRunnable(CallLogDetailFragment callLogDetailFragment)
    {
        fragment = callLogDetailFragment;
    }

    @Override
    public void run()
    {
        if (BeamApp.isServiceReady())
        {
            ContactHelper.discoverCaps(fragment.getActivity().getContentResolver(), fragment.contact);

            HistoryEntry e = fragment.callLogEntry.entry;
            Uri u = new Uri(e.remoteUri);
            ContactHelper.normalizeUri(u);

            if (fragment.contact != null)
            {
                u.contactId = fragment.contact.contactId;
            }
            fragment.refreshActions(u);
        }

        // Reposts even when the service is not ready, so the loop runs until this callback is
        // removed from the handler.
        fragment.handler.postDelayed(this, 15000);
    }
}
