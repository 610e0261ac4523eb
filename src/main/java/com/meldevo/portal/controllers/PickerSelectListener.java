/*
 * Item handler for the chat number chooser: the tapped row index picks the same position in the
 * parent's uris, since rows were added in list order.
 */
package com.meldevo.portal.controllers;

import android.content.DialogInterface;

import com.meldevo.beam.ChatActivity;

class PickerSelectListener implements DialogInterface.OnClickListener {
    final ContactNumberPickerClickListener parent;

    PickerSelectListener(final ContactNumberPickerClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ChatActivity.showChat(parent.context, parent.uris.get(which));
    }
}
