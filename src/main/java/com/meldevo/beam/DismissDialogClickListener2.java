/*
 * Dialog button handler for the debug settings screen whose click just dismisses the dialog,
 * whichever button was pressed.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class DismissDialogClickListener2
implements DialogInterface.OnClickListener {
    final SettingsDebugActivity activity;

    DismissDialogClickListener2(SettingsDebugActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
