/*
 * Receives the recipients list callback for the camera integration screen; removing a recipient
 * triggers no action here.
 */
package com.meldevo.beam;

import com.meldevo.beam.views.FileConfirmationRecipentsListRowAdapater.CallBack;

class RecipientsCallbackAdapter implements CallBack {
    final CameraIntegrationActivity activity;

    RecipientsCallbackAdapter(CameraIntegrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemRemoved() {
    }
}
