/*
 * Opens a chat from a contact card. In direct mode it posts an OpenChatTask to the UI thread,
 * which uses participants and subject to reopen or start a group chat. Otherwise a single URI
 * opens its chat at once, and several URIs show a chooser whose taps go to PickerSelectListener
 * and PickerCancelListener, both reading this object. The card dialog is cancelled on every path.
 */
package com.meldevo.portal.controllers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.dialog.DialogHelper;
import com.technologyservices.cme.R;

import java.util.ArrayList;

import oblafen.Uri;

final class ContactNumberPickerClickListener implements View.OnClickListener {
    final boolean directOpen;
    /**
     * Raw list; when null, OpenChatTask opens the group chat by session using subject instead of
     * starting a new one.
     */
    final ArrayList participants;
    final Context context;
    final String subject;
    final ArrayList<Uri> uris;
    final Dialog dialog;

    ContactNumberPickerClickListener(final boolean directOpen, final ArrayList participants, final Context context, final String subject, final ArrayList<Uri> uris, final Dialog dialog) {
        this.directOpen = directOpen;
        this.participants = participants;
        this.context = context;
        this.subject = subject;
        this.uris = uris;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // directOpen is checked first, so in this mode uris is never read.
        if (directOpen) {
            ActivityTracker.getCurrentActivity().runOnUiThread(new OpenChatTask(this));
        } else if (uris.size() == 1) {
            ChatActivity.showChat(context, uris.get(0));
        } else {
            AlertDialog.Builder contactNumberDialogBuilder = new AlertDialog.Builder(context);
            contactNumberDialogBuilder.setTitle(DialogHelper.buildTitleSpannableFromResources(context, R.string.contact_card_sel_phone_number, 0));

            // select_dialog_item gives plain rows, so one tap both picks and closes the list;
            // PickerSelectListener maps the tapped index back into uris.
            ArrayAdapter<String> contactNumberArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item);

            for (Uri uri : uris) {
                contactNumberArrayAdapter.add(uri.getUsername());
            }

            contactNumberDialogBuilder.setNegativeButton(ActivityTracker.getString(R.string.dialog_cancel), new PickerCancelListener(this));
            contactNumberDialogBuilder.setAdapter(contactNumberArrayAdapter, new PickerSelectListener(this));
            contactNumberDialogBuilder.show();
        }
        dialog.cancel();
    }
}
