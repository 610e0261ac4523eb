/*
 * Dialog button handler that cancels the dialog and then reports onCancel to the callback if one
 * was given; with a null callback it only closes the dialog.
 */
package com.meldevo.portal.controllers;

import android.content.DialogInterface;

final class CancelCallbackClickListener implements DialogInterface.OnClickListener {
    final ContactActionCallback callback;

    CancelCallbackClickListener(final ContactActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();

        if (callback != null) {
            callback.onCancel();
        }
    }
}
