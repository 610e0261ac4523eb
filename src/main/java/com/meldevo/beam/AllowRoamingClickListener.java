package com.meldevo.beam;

import android.content.DialogInterface;

/**
 * Dismisses the dialog before notifying the activity, for every button alike, since which is
 * ignored.
 */
class AllowRoamingClickListener implements DialogInterface.OnClickListener {
    final AllowRoamingDialogActivity activity;

    AllowRoamingClickListener(AllowRoamingDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.dismissDialog();
    }
}
