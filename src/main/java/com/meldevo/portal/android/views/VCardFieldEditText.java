/*
 * An edit text bound to one vCard property. setup supplies the card, property name and type index,
 * display shows a property, and updateField writes the edited text back by adding, changing or
 * removing the property. For structured ADR fields, the stored value uses ';' between parts while
 * the text shows one part per line.
 */
package com.meldevo.portal.android.views;

import android.content.Context;
import android.support.text.emoji.widget.EmojiAppCompatEditText;
import android.util.AttributeSet;

import com.meldevo.utils.Log;

import oblafen.vcard.VCard;
import oblafen.vcard.VCardField;

/**
 * Customized EditText that displays and updates a single VCardField property.
 */
public class VCardFieldEditText extends EmojiAppCompatEditText implements VCardTextField {

    private String fieldName;

    private int fieldIndex;

    /**
     * Enables the ADR conversion between ';' separators and line breaks.
     */
    private boolean structured;

    private VCard vcardEditor;

    /**
     * The vCard property displayed and updated by this field.
     */
    private VCardField vcardProperty;

    public VCardFieldEditText(final Context context) {
        super(context);
    }

    public VCardFieldEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public VCardFieldEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setup(final VCard vcard, final String fieldName, final int fieldIndex, final boolean structured) {
        this.vcardEditor = vcard;
        this.fieldName = fieldName;
        this.fieldIndex = fieldIndex;
        this.structured = structured;
    }

    @Override
    public void display(final VCardField vcardField) {
        vcardProperty = vcardField;
        if (structured) {
            // display tests the shown field's own name, while getFieldValue tests the name from
            // setup.
            if ("ADR".equals(vcardField.name))
                setText(toMultiline(vcardField.value));
            else
                setText(vcardField.value);
        }
        else {
            setText(vcardField.value);
        }
    }

    private String toMultiline(final String text) {
        // "a;b;c" becomes "a\nb\nc", and trim drops leading and trailing line breaks left by empty
        // parts.
        return (text != null) ? text.replace(';', '\n').trim() : text;
    }

    private String toStored(final String text) {
        // CRLF is folded first so it yields one separator: "a\r\nb" becomes "a;b".
        return (text != null) ? text.replaceAll("\r\n", "\n").replace('\n', ';') : text;
    }

    public String getFieldValue() {
        // Text that is empty after trimming becomes null, which updateField reads as "no value".
        String value = getText().toString().trim();
        if ((value == null) || (value.length() == 0)) {
            value = null;
        }
        else if (structured && "ADR".equals(fieldName)) {
            value = toStored(value);
        }
        return value;
    }

    @Override
    public void refresh() {
        if (vcardProperty == null) {
            // With no bound property, the text is emptied.
            setText(null);
        }
        else {
            display(vcardProperty);
        }
    }

    @Override
    public void clear() {
        // Only unbinds and empties the text; the card keeps the property.
        this.vcardProperty = null;
        setText(null);
    }

    @Override
    public boolean updateField() {
        String value = getFieldValue();
        Log.log("VCardField: updateField: name=", fieldName, ", value=", value, ", object=", System.identityHashCode(vcardProperty));

        boolean isModified;
        // An empty value removes an existing property, and counts as unchanged if there was none
        // or it had no value.
        if (value == null) {
            if ((vcardProperty == null) || (vcardProperty.value == null)) {
                isModified = false;
            }
            else {
                // Clear the value and remove the field
                vcardProperty.value = null;
                // After removal the property is forgotten, so the next non-empty edit creates a
                // new entry.
                vcardEditor.removeEntry(vcardProperty);
                vcardProperty = null;
                isModified = true;
            }
        }
        else if (vcardProperty == null) {
            // Create the VCard field entry
            vcardProperty = new VCardField();
            vcardProperty.name = fieldName;
            // The property's type takes the index given to setup.
            vcardProperty.type = fieldIndex;
            vcardProperty.setValue(value);
            vcardEditor.addField(vcardProperty);
            isModified = true;
        }
        else if (value.equals(vcardProperty.value)) {
            // Identical text reports no change and leaves the property untouched.
            isModified = false;
        }
        else {
            vcardProperty.setValue(value);
            isModified = true;
        }
        Log.log("VCardField: updateField: isModified = ", isModified);
        // Tells the caller whether the card was changed by this call.
        return isModified;
    }

}
