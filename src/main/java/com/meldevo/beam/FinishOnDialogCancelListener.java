/*
 * Finishes the owning MyLocationActivity when its dialog is cancelled, for example with the back
 * key.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class FinishOnDialogCancelListener implements DialogInterface.OnCancelListener {
    final MyLocationActivity activity;

    FinishOnDialogCancelListener(MyLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.finish();
    }
}
