/*
 * Dialog button handler that cancels the dialog it belongs to, so the warning closes and any
 * cancel listener set on that dialog runs.
 */
package com.meldevo.beam.serviceui;

import android.content.DialogInterface;

/**
 * Cancels the warning.
 */
class AccessWarningListener implements DialogInterface.OnClickListener {
    final ServiceSettingsActivity activity;

    AccessWarningListener(final ServiceSettingsActivity activity) {
        this.activity = activity;
    }
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
