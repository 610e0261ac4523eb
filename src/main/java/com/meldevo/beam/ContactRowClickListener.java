/*
 * Click handler that opens the contact action for one contact through ActivityTracker, with its
 * display name and no phone number. The adapter attaches it to a row's avatar icon.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;

class ContactRowClickListener implements View.OnClickListener {
    final ContactListAdapter adapter;
    final Contact contact;

    ContactRowClickListener(ContactListAdapter adapter, Contact contact) {
        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {
        ActivityTracker.startContactAction(adapter.context, contact, null, contact.displayName, "", null, null, null, false);
    }
}
