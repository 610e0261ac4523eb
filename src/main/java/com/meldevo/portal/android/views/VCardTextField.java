package com.meldevo.portal.android.views;

import oblafen.vcard.VCard;
import oblafen.vcard.VCardField;

/**
 * A view that shows one property of a vCard and writes the edited value back to it.
 */
public interface VCardTextField {

    void setup(VCard vcard, String fieldName, int fieldIndex, boolean structured);

    void display(VCardField vcardField);

    /**
     * Returns true when the vCard was changed.
     */
    boolean updateField();

    void refresh();

    void clear();
}
