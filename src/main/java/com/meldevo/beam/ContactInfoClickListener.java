/*
 * Click handler that opens the contact action for one contact through ActivityTracker, passing its
 * display name and phone number. The adapter attaches it to a row's avatar circle.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;

class ContactInfoClickListener implements View.OnClickListener {
    final ContactListAdapter adapter;
    final Contact contact;

    ContactInfoClickListener(ContactListAdapter adapter, Contact contact) {
        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {
        ActivityTracker.startContactAction(adapter.context, contact, null, contact.displayName, "", contact.getPhoneNumber(), null, null, false);
    }
}
