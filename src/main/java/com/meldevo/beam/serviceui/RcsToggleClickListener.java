package com.meldevo.beam.serviceui;

import android.content.DialogInterface;

/**
 * Invoked to store the RCS state and sign out to restart the service.
 */
class RcsToggleClickListener implements DialogInterface.OnClickListener {
    final ServiceControlActivity activity;

    RcsToggleClickListener(final ServiceControlActivity activity) {
        this.activity = activity;
    }
    public void onClick(final DialogInterface dialog, final int which) {
        // set the state of the new service checkbox
        final boolean newServiceState = activity.rcsCheckBox.isChecked();
        // Each write sits in its own try, so a failed first write does not stop the restart from
        // being scheduled.
        try {
            activity.oblafenServiceApi.setSetting("RCS_SERVICE_ENABLED", newServiceState ? "true" : "false");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Sign-out runs 100 ms later on the activity handler, after the setting has been
            // written.
            activity.handler.postDelayed(new ServiceRestartTask(this), 100);
            activity.oblafenServiceApi.setSetting("RCS_SERVICE_ENABLED", newServiceState ? "true" : "false");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
