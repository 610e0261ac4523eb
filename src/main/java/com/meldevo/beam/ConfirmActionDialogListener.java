/*
 * Dialog button handler that opens the contact card for the uid given at construction. The clicked
 * button is ignored, so every button wired to this listener has the same effect.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class ConfirmActionDialogListener implements DialogInterface.OnClickListener {
    
    final ChatActivity activity;
    final String text;
    
    ConfirmActionDialogListener(ChatActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showContactCardByUid(text);
    }
}
