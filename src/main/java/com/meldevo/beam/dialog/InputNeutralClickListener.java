package com.meldevo.beam.dialog;

import android.content.DialogInterface;

/**
 * Forwards the neutral button of an input dialog to InputDialogCallback.onNeutral with the dialog
 * and button index; a null callback does nothing.
 */
final class InputNeutralClickListener implements DialogInterface.OnClickListener {
    final InputDialogCallback callback;
    InputNeutralClickListener(InputDialogCallback cb) {
        callback = cb;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null)
            callback.onNeutral(dialog, which);
    }
}
