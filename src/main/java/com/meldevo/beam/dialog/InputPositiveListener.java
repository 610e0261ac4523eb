package com.meldevo.beam.dialog;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Reads the EditText it was given at click time and passes its current text, with the dialog and
 * button index, to onPositiveWithInput; it does nothing without a callback.
 */
final class InputPositiveListener implements DialogInterface.OnClickListener {
    final InputDialogCallback callback;
    final EditText inputText;
    InputPositiveListener(InputDialogCallback cb, EditText inputText) {
        callback = cb;
        this.inputText = inputText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null)
            callback.onPositiveWithInput(dialog, which, inputText.getText().toString());
    }
}
