/*
 * Lists the two picker themes, each tagged with a private integer value.
 */
package com.example.filepicker;

public enum Theme {
    BLACK(0),
    WHITE(1);

    private final int value;

    Theme(int value) {
        this.value = value;
    }


}
