/*
 * Dialog button handler that dismisses the dialog and unticks the activity's roaming checkbox,
 * putting it back to off.
 */
package com.meldevo.beam.serviceui;

import android.content.DialogInterface;

class UncheckClickListener implements DialogInterface.OnClickListener {
    final ServiceControlActivity activity;

    UncheckClickListener(final ServiceControlActivity activity) {
        this.activity = activity;
    }
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        activity.roamingCheckBox.setChecked(false);
    }
}
