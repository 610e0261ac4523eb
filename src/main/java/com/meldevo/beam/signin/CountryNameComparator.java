/*
 * Orders picker rows as strings; both arguments must be Strings or the cast throws
 * ClassCastException.
 */
package com.meldevo.beam.signin;

import java.util.Comparator;

class CountryNameComparator implements Comparator<Object> {
    final CountryCodePickerFragment owner;

    CountryNameComparator(CountryCodePickerFragment owner) {
        this.owner = owner;
    }

    public int compare(Object str1, Object str2) {
        return compareNames((String) str1, (String) str2);
    }

    public int compareNames(String str1, String str2) {
        // Case-sensitive lexicographic order, so uppercase letters sort before lowercase ones.
        return str1.compareTo(str2);
    }
}
