/*
 * OK handler for AlertDialogTask: closes the dialog and finishes the task's activity only when
 * finishOnOk is set and the activity is not null.
 */
package com.meldevo.portal.controllers;

import android.content.DialogInterface;

class FinishActivityClickListener implements DialogInterface.OnClickListener {
    final AlertDialogTask parent;

    FinishActivityClickListener(final AlertDialogTask parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();

        if (parent.finishOnOk && (parent.activity != null)) {
            parent.activity.finish();
        }
    }
}
