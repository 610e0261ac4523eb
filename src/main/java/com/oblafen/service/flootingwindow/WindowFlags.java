/*
 * Bit-flag constants for floating window behaviour, built by shifting a counter one bit per flag
 * in declaration order, plus named aliases for the flags in use.
 */
package com.oblafen.service.flootingwindow;

public class WindowFlags {

    /**
     * Static initializers run top to bottom, so each constant reads the counter after the previous
     * one incremented it; reordering these lines changes every value.
     */
    private static int bitCounter = 0;

    // each flag takes the next bit; FLAG_2 to FLAG_4 also include FLAG_1
    public static final int FLAG_1 = (1 << bitCounter++);
    /**
     * Example: FLAG_2 is 1 | 2 = 3, FLAG_3 is 1 | 4 = 5 and FLAG_4 is 1 | 8 = 9, so a test for
     * FLAG_1 alone also matches all three.
     */
    public static final int FLAG_2 = FLAG_1 | (1 << bitCounter++);
    public static final int FLAG_3 = FLAG_1 | (1 << bitCounter++);
    public static final int FLAG_4 = FLAG_1 | (1 << bitCounter++);
    /**
     * Plain single bits resume here: FLAG_5 is 16 and FLAG_18 is 1 << 17 = 131072.
     */
    public static final int FLAG_5 = 1 << bitCounter++;
    public static final int FLAG_6 = 1 << bitCounter++;
    public static final int FLAG_7 = 1 << bitCounter++;
    public static final int FLAG_8 = 1 << bitCounter++;
    public static final int FLAG_9 = 1 << bitCounter++;
    public static final int FLAG_10 = 1 << bitCounter++;
    public static final int FLAG_11 = 1 << bitCounter++;
    public static final int FLAG_12 = 1 << bitCounter++;
    public static final int FLAG_13 = 1 << bitCounter++;
    public static final int FLAG_14 = 1 << bitCounter++;
    public static final int FLAG_15 = 1 << bitCounter++;
    public static final int FLAG_16 = 1 << bitCounter++;
    public static final int FLAG_17 = 1 << bitCounter++;
    public static final int FLAG_18 = 1 << bitCounter++;

    public static final int FLAG_DECORATION_SYSTEM = FLAG_1;
    public static final int FLAG_BODY_MOVE_ENABLE = FLAG_5;
    public static final int FLAG_WINDOW_PINCH_RESIZE_ENABLE = FLAG_11;
    public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = FLAG_12;
    public static final int FLAG_WINDOW_FOCUS_INDICATOR_DISABLE = FLAG_13;
    public static final int FLAG_WINDOW_RESIZE_ENABLE = FLAG_16;
    public static final int FLAG_KEEP_RELATIVE_LOCATION = FLAG_17;
    public static final int FLAG_WINDOW_MULTITOUCH_ENABLE = FLAG_18;
}
