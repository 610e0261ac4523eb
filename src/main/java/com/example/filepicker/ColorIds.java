/*
 * Holds three color resource ids as public integer constants.
 */
package com.example.filepicker;

public final class ColorIds {

    public static final int colorFirst  = 2131099680;

    public static final int colorSecond = 2131099903;

    public static final int colorThird  = 2131099928;
}
