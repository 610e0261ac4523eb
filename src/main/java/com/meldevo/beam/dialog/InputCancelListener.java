package com.meldevo.beam.dialog;

import android.content.DialogInterface;

/**
 * Passes a cancel of an input dialog to InputDialogCallback.onCancel; with no callback the cancel
 * is dropped. createInputDialog installs it.
 */
final class InputCancelListener implements DialogInterface.OnCancelListener {
    final InputDialogCallback callback;
    InputCancelListener(InputDialogCallback cb) {
        callback = cb;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (callback != null)
            callback.onCancel(dialog);
    }
}
