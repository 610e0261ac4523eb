/*
 * Handles the OK button of PermissionController's single-permission activity dialog. After
 * dismissing, it opens the app's settings screen, or runs the back-press handling for a
 * FileTransferActivity only; any other activity is left unchanged.
 */
package com.meldevo.beam.permission;

import android.app.Activity;
import android.content.DialogInterface;

import com.meldevo.beam.FileTransferActivity;

final class BackPressDialogListener implements DialogInterface.OnClickListener {
    final boolean openSettings;
    final Activity activity;

    BackPressDialogListener(boolean openSettings, Activity activity) {
        this.openSettings = openSettings;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if(openSettings) {
            PermissionController.openSettingsApp(activity);
        } else {
            if(activity instanceof FileTransferActivity) {
                activity.onBackPressed();
            }
        }
    }
}
