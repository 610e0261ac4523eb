/*
 * Dialog click handler that dismisses the dialog and opens the chat screen for the call's
 * formatted URI.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class EndCallDialogListener implements DialogInterface.OnClickListener {
    final DialerInCallActivity activity;

    EndCallDialogListener(DialerInCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();

            // Item 0 starts the chat in state 3; any other item index or button constant gives
            // state 1.
            int startChatState = which == 0 ? 3 : 1;

            UiCommons.openChatScreen(activity, new oblafen.Uri(activity.getFormattedUri()), startChatState);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
