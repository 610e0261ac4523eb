/*
 * Holds two dimension resource ids as constants; FileAdapter sizes single-line list thumbnails
 * from dimenFirst.
 */
package com.example.filepicker;

public final class DimenIds {

    public static final int dimenFirst        = 2131165377;

    public static final int dimenSecond       = 2131165382;
}
