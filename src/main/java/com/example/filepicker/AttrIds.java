/*
 * Holds two attribute resource ids as public integer constants.
 */
package com.example.filepicker;

public final class AttrIds {

    public static final int attrFirst              = 2130771998;

    public static final int attrSecond             = 2130771999;
}
