/*
 * Holds two string resource ids as public integer constants.
 */
package com.example.filepicker;

public final class StringIds {

    public static final int stringFirst             = 2131820718;

    public static final int stringSecond            = 2131821028;
}
