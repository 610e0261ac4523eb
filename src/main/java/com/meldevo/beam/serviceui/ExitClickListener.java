package com.meldevo.beam.serviceui;

import android.content.DialogInterface;

/**
 * Stores the RCS state and exits the activity.
 */
class ExitClickListener implements DialogInterface.OnClickListener {
    final ServiceControlActivity activity;

    ExitClickListener(final ServiceControlActivity activity) {
        this.activity = activity;
    }

    /**
     * Finish the Activity
     */
    public void onClick(final DialogInterface dialog, final int which) {
        // The inner try means a failed save still finishes the activity.
        try {
            // set the state of the new service checkbox
            final boolean newServiceState = activity.rcsCheckBox.isChecked();
            try {
                // Stores "true" or "false" from the checkbox before leaving.
                activity.oblafenServiceApi.setSetting("RCS_SERVICE_ENABLED", newServiceState ? "true" : "false");
            } catch (Exception e) {
                e.printStackTrace();
            }
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
