/*
 * An EditText that clears IME_FLAG_NO_ENTER_ACTION after the superclass has filled outAttrs, so
 * the keyboard can show the editor action instead of suppressing it.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class EditTextMultiLine extends EditText {
    public EditTextMultiLine(Context context) {
        super(context);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return connection;
    }
}
