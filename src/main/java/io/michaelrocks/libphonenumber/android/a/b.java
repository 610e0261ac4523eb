package io.michaelrocks.libphonenumber.android.a;

import io.michaelrocks.libphonenumber.android.Phonemetadata.PhoneNumberDesc;

import io.michaelrocks.libphonenumber.android.internal.RegexCache;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class b implements a_2 {
    public static a_2 a() {
        return new b();
    }

    private final RegexCache a = new RegexCache(100);

    private b() {
    }

    @Override
    public boolean a(CharSequence subject, PhoneNumberDesc rule, boolean allowPrefixMatch) {
        String rulePattern = rule.getNationalNumberPattern();
        // An empty pattern string never matches, so no pattern is built for it.
        if (rulePattern.length() == 0) {
            return false;
        } else {
            Pattern patternCache = this.a.getPatternForRegex(rulePattern);
            return a(subject, patternCache, allowPrefixMatch);
        }
    }

    /**
     * lookingAt anchors only at the start, so a prefix-only hit counts just when allowPrefixMatch
     * is set. Pattern \d{3} on "1234" matches as a prefix but not in full.
     */
    private static boolean a(CharSequence subject, Pattern pattern, boolean allowPrefixMatch) {
        Matcher m = pattern.matcher(subject);
        if (m.lookingAt()) {
            return m.matches() || allowPrefixMatch;
        } else {
            return false;
        }
    }
}
