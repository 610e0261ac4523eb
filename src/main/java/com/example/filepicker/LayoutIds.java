package com.example.filepicker;

public final class LayoutIds {

    /**
     * Fixed layout resource ids.
     */
    public static final int layoutFirst           = 2130903065;

    public static final int layoutSecond          = 2130903066;
}
