package com.meldevo.beam.dialog;

import android.content.DialogInterface;

/**
 * Handles the negative button of an input dialog by calling InputDialogCallback.onPositive with
 * the dialog and button index, without the typed text.
 */
final class InputNegativeListener implements DialogInterface.OnClickListener {
    final InputDialogCallback callback;
    InputNegativeListener(InputDialogCallback cb) {
        callback = cb;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null)
            callback.onPositive(dialog, which);
    }
}
