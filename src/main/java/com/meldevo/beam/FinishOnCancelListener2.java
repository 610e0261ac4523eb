/*
 * Finishes the owning MyLocationActivity when its dialog is cancelled, for example with the back
 * key.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class FinishOnCancelListener2 implements DialogInterface.OnCancelListener {
    final MyLocationActivity activity;

    FinishOnCancelListener2(MyLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.finish();
    }
}
