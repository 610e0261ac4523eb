/*
 * Dialog cancel listener that finishes the hosting alert activity when the dialog is cancelled,
 * for example by the back key.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class WifiCallingCancelListener implements DialogInterface.OnCancelListener {

    final AlertActivity activity;

    WifiCallingCancelListener(AlertActivity activity) {
        this.activity = activity;
    }

    @Override public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
