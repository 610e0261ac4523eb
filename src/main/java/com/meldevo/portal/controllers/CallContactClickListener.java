/*
 * Click handler that passes the contact and a Uri built from its uid to
 * UiCommons.createNewContact, then cancels the owning dialog.
 */
package com.meldevo.portal.controllers;

import android.app.Dialog;
import android.view.View;

import com.meldevo.beam.UiCommons;

import oblafen.Uri;

final class CallContactClickListener implements View.OnClickListener {
    final Contact contact;
    final Dialog dialog;

    CallContactClickListener(final Contact contact, final Dialog dialog) {
        this.contact = contact;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Uses the activity ActivityTracker reports as current, not the dialog's own context.
        UiCommons.createNewContact(ActivityTracker.getCurrentActivity(), contact, new Uri(contact.uid));
        dialog.cancel();
    }
}
