package com.meldevo.utils;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * A sender name as a display name: trimmed and without surrounding double quotes, e.g.
     * "\"Alice B\"" gives "Alice B". Null, or nothing left, gives null.
     */
    public static String toDisplayName(String name) {
        if (name == null) return null;
        String displayName = name.trim();
        if (displayName.length() >= 2 && displayName.startsWith("\"") && displayName.endsWith("\"")) {
            displayName = displayName.substring(1, displayName.length() - 1).trim();
        }
        return displayName.length() > 0 ? displayName : null;
    }
}
