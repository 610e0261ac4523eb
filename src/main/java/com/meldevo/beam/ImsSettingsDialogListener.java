/*
 * Dialog click handler that cancels the dialog, exits the app and finishes the alert activity,
 * then launches the IMS service settings action.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.meldevo.beam.app.BeamApp;

class ImsSettingsDialogListener implements DialogInterface.OnClickListener {

    final AlertActivity activity;

    ImsSettingsDialogListener(AlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();

        BeamApp.exitApp((Activity) activity);

        activity.finish();

        Intent intent = new Intent("com.meldevo.beam.IMS_SERVICE_SETTINGS");
        // The launch comes from an activity that has just been finished, so it is started as a new
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
