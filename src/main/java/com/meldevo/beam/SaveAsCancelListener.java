package com.meldevo.beam;

import android.content.DialogInterface;

/**
 * Cancel only dismisses the dialog; nothing is written.
 */
class SaveAsCancelListener implements DialogInterface.OnClickListener {
    final ProbesActivity activity;

    SaveAsCancelListener(ProbesActivity probesActivity) {
        activity = probesActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
    }
}
