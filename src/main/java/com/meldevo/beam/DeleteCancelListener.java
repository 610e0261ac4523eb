/*
 * Cancel button of the probe delete confirmation. It only dismisses the dialog and leaves the
 * activity as it was.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
    final ProbesActivity activity;

    DeleteCancelListener(ProbesActivity probesActivity) {
        activity = probesActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
    }
}
