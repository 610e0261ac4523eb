package com.meldevo.utils;

import android.telephony.PhoneNumberUtils;

/**
 * Phone number helpers.
 */
public class PhoneUtils {

    /**
     * The dialable number in a URI's user part: URI parameters dropped and separators stripped,
     * e.g. "+1 (212) 555-0100;phone-context=x" gives "+12125550100". Null gives null.
     */
    public static String extractNumber(String user) {
        if (user == null) return null;
        int paramStart = user.indexOf(';');
        if (paramStart >= 0) {
            user = user.substring(0, paramStart);
        }
        return PhoneNumberUtils.stripSeparators(user);
    }
}
