package com.example.filepicker;

/**
 * Supported Selection Modes of the Filepicker.
 * Can be SINGLE, MULTIPLE or SINGLE_MULTIPLE
 */
public enum SelectionMode {
    /**
     * The int values are private and nothing here reads them.
     */
    SINGLE(0),
    MULTIPLE(1),
    SINGLE_MULTIPLE(2);

    private final int value;

    SelectionMode(int value) {
        this.value = value;
    }
}
