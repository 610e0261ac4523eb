/*
 * Dismisses the camera integration activity's progress dialog whenever any message reaches this
 * handler; the message's contents are not read.
 */
package com.meldevo.beam;

import android.os.Handler;
import android.os.Message;

class DismissDialogHandler extends Handler {

    final CameraIntegrationActivity activity;

    DismissDialogHandler(CameraIntegrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
    }
}
