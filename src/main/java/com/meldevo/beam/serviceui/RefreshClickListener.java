package com.meldevo.beam.serviceui;

import android.content.DialogInterface;

/**
 * Click listener that signs out of the service.
 */
class RefreshClickListener implements DialogInterface.OnClickListener {
    final ServiceControlActivity activity;

    RefreshClickListener(final ServiceControlActivity activity) {
        this.activity = activity;
    }

    /**
     * Invokes sign out.
     */
    public void onClick(final DialogInterface dialog, final int which) {
        activity.signOut();
    }
}
