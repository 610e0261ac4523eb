/*
 * Handles a dialog button press on the alert screen by cancelling the dialog and then calling
 * exitAndKillService on the activity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class UpdateCloseListener implements android.content.DialogInterface.OnClickListener {

    final AlertActivity activity;

    UpdateCloseListener(AlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.exitAndKillService();
    }

}
