/*
 * Handles a pick from the background customisation dialog, where the clicked item index picks one
 * of three actions on the owning activity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import java.io.File;

class CustomiseDialogClickListener
implements DialogInterface.OnClickListener {
    final SettingsCustomiseJoynAppActivity activity;

    CustomiseDialogClickListener(SettingsCustomiseJoynAppActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        switch (id) {
            // Index 0 deletes the stored photo file from the app's files directory, ignoring the
            // result of delete, then calls setBackgroundPhotoEnabled with true.
            case 0: {
                new File(this.activity.getFilesDir() + File.separator + SettingsCustomiseJoynAppActivity.photoFileName).delete();
                SettingsCustomiseJoynAppActivity.setBackgroundPhotoEnabled(this.activity, true);
                break;
            }
            case 2: {
                SettingsCustomiseJoynAppActivity.pickImage(this.activity, "image/*");
                break;
            }
            case 1: {
                this.activity.loadSettingsState();
                break;
            }
        }
    }
}
