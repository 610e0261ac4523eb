package com.meldevo.beam.adapter;

public class ValidatedSelection {
    public String text;
    /**
     * -1 marks no index chosen, so a new instance is invalid until both fields are set.
     */
    public int index = -1;

    /**
     * Checks if both text and index are valid (were set)
     * @return true if valid
     */
    public boolean isValid() {
        return text != null && text.length() > 0 && index >= 0;
    }
}
