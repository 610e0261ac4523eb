/*
 * Confirm handler that dismisses the dialog and asks the monitoring service to allow roaming.
 */
package com.meldevo.beam.serviceui;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.ActivityTracker;

/**
 * Allows roaming on the service.
 */
class ConnectClickListener implements DialogInterface.OnClickListener {
    final ServiceControlActivity activity;

    ConnectClickListener(final ServiceControlActivity activity) {
        this.activity = activity;
    }

    /**
     * Enables roaming; shows an error dialog if the service call fails.
     */
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        // Any exception, including a null oblafenServiceApi before the connection is made, is
        // caught and reported with an alert; the inner try keeps a failure to show that alert from
        // escaping the click handler.
        try {
            activity.oblafenServiceApi.setRoamingAllowed(true, true);
        } catch (final Exception e) {
            e.printStackTrace();
            try {
                ActivityTracker.showAlertDialog(activity, "Error", "Failed to connect to service", true);
            } catch (final Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
