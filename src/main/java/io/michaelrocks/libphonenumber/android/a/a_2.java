package io.michaelrocks.libphonenumber.android.a;

import io.michaelrocks.libphonenumber.android.r;

public interface a_2 {
    /**
     * Implementations decide whether subject satisfies rule; allowPrefixMatch lets a matching
     * leading part count.
     */
    public boolean a(CharSequence subject, r rule, boolean allowPrefixMatch);
}
