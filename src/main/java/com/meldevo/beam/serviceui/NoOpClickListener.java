package com.meldevo.beam.serviceui;

import android.content.DialogInterface;

/**
 * Dismisses the dialog box.
 */
class NoOpClickListener implements DialogInterface.OnClickListener {
    final ServiceControlActivity activity;

    /**
     * The activity is kept but not used. The dialog closes on its own after the click.
     */
    NoOpClickListener(final ServiceControlActivity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing, just dismisses the dialog box.
     */
    public void onClick(final DialogInterface dialog, final int which) {
        // Intentional no-op.
    }
}
