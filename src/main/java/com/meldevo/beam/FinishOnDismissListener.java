/*
 * Finishes MyLocationActivity whenever its dialog is dismissed, and a cancel also counts because a
 * cancelled dialog is dismissed too.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    final MyLocationActivity activity;

    FinishOnDismissListener(MyLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.activity.finish();
    }
}
