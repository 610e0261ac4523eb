/*
 * Handles the OK button of PermissionController's permission-list fragment dialog. It dismisses
 * the dialog and, only when openSettings is set, opens the settings screen through the fragment.
 */
package com.meldevo.beam.permission;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

final class FragmentSettingsListener implements DialogInterface.OnClickListener {
    final boolean openSettings;
    final Fragment fragment;

    FragmentSettingsListener(boolean openSettings, Fragment fragment) {
        this.openSettings = openSettings;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if(openSettings) {
            PermissionController.openSettingsApp(fragment);
        }
    }
}
