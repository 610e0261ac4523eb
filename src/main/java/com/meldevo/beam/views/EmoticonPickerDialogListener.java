/*
 * Callbacks that deliver picked text, an emoticon, or a custom event id with its bundle to the
 * host.
 */
package com.meldevo.beam.views;

import android.os.Bundle;

public interface EmoticonPickerDialogListener {

    void onTextSelected(String text);

    void onEmoticonSelected(EmoticonPickerDialog.EmoticonElement emoItem);

    void onCustomEvent(int id, Bundle bundle);

}
