/*
 * Handles the OK button of PermissionController's permission-list activity dialog. It dismisses
 * the dialog, then opens the app's settings screen when shouldOpenSettings is set, or finishes the
 * activity, but only if it is a FileTransferActivity.
 */
package com.meldevo.beam.permission;

import android.app.Activity;
import android.content.DialogInterface;

import com.meldevo.beam.FileTransferActivity;

final class FinishActivityListener implements DialogInterface.OnClickListener {
    final boolean shouldOpenSettings;
    final Activity activity;

    FinishActivityListener(boolean shouldOpenSettings, Activity activity) {
        this.shouldOpenSettings = shouldOpenSettings;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if(shouldOpenSettings) {
            PermissionController.openSettingsApp(activity);
        } else {
            if(activity instanceof FileTransferActivity) {
                activity.finish();
            }
        }
    }
}
