package io.michaelrocks.libphonenumber.android.a;

import io.michaelrocks.libphonenumber.android.Phonemetadata.PhoneNumberDesc;

public interface a_2 {
    /**
     * Implementations decide whether subject satisfies rule; allowPrefixMatch lets a matching
     * leading part count.
     */
    public boolean a(CharSequence subject, PhoneNumberDesc rule, boolean allowPrefixMatch);
}
