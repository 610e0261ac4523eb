/*
 * Click handler that shows the contact's card in whichever of two activities the context is, then
 * cancels the dialog.
 */
package com.meldevo.portal.controllers;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.HomeActivityPager;

final class OpenConversationClickListener implements View.OnClickListener {
    final Context context;
    final Contact contact;
    final Dialog dialog;

    OpenConversationClickListener(final Context context, final Contact contact, final Dialog dialog) {
        this.context = context;
        this.contact = contact;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The home pager gets the Contact itself and the chat screen gets only its uid; any other
        // context shows no card, but the dialog still closes.
        if (context instanceof HomeActivityPager) {
            ((HomeActivityPager) context).showContactCard(contact);
        }   else
        if (context instanceof ChatActivity) {
            ((ChatActivity) context).showContactCardByUid(contact.uid);
        }
        dialog.cancel();
    }
}
