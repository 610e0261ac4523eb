package com.oblafen.service.flootingwindow;

public class WindowUtils {

    /**
     * True only if every bit of flag is set. A zero flag always matches, and FLAG_2 does not match
     * a value holding only FLAG_1.
     */
    public static boolean hasFlag(int flags, int flag){
        // check if flag is set
        return (flags & flag) == flag;
    }
}
