/*
 * Runs after a bind schedules it, checks whether a contact can use RCS and updates that row's
 * badge. It collects the contact's URIs and keeps those whose capabilities include HAS_RCSE. It
 * then posts an RcsVisibilityUpdater with the result to the current activity's UI thread. When the
 * contact is capable it registers the uid, so the delegate's next bind shows the badge without
 * another check.
 */
package com.meldevo.beam.adapter;

import com.oblafen.service.CapabilityFilter;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.Uri;
import oblafen.buddylist.Buddy;

class RcsCapabilityTask implements Runnable{
    final GlobalCallsAdapterDelegate delegate;
    final Contact contact;
    final CallLogViewHolder viewHolder;

    RcsCapabilityTask(GlobalCallsAdapterDelegate globalCallsAdapterDelegate, Contact contact, CallLogViewHolder viewHolder) {
        this.delegate = globalCallsAdapterDelegate;
        this.contact = contact;
        this.viewHolder = viewHolder;
    }

    @Override
    public void run() {
        try {
            ArrayList<Uri> uriList = ContactHelper.getContactUris(delegate.context.getContentResolver(), contact);
            // Any URI with HAS_RCSE counts as RCS-capable.
            List<Uri> listExContacts = CapabilityFilter.filter(uriList,
                    Buddy.HAS_RCSE);
            // A null filter result counts as no capability.
            final boolean hasRCSCap = listExContacts != null
                    && listExContacts.size() > 0;
            Log.log("GlobalCallsAdapterDelegate", ": getItemView queueTask: hasRCSCap=", hasRCSCap);
            ActivityTracker.getCurrentActivity().runOnUiThread(new RcsVisibilityUpdater(this, hasRCSCap));
            if (hasRCSCap) {
                BeamApp.getInstance().registerUid(contact.uid, contact.uid);
            }
        } catch (Exception e) {
            // Any failure is printed, leaving the badge hidden as the bind set it.
            e.printStackTrace();
        }
    }

}
