/*
 * Cancel button handler for the chat number chooser; it dismisses the list without cancel
 * callbacks and opens no chat.
 */
package com.meldevo.portal.controllers;

import android.content.DialogInterface;

class PickerCancelListener implements DialogInterface.OnClickListener {
    final ContactNumberPickerClickListener parent;

    PickerCancelListener(final ContactNumberPickerClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
