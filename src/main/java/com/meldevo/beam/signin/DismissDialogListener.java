/*
 * Dialog button handler that closes the dialog whose button was pressed; PermissionsFragment uses
 * it for the OK button of its alert.
 */
package com.meldevo.beam.signin;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final PermissionsFragment owner;

    DismissDialogListener(PermissionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
