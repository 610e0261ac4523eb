package com.meldevo.portal.controllers;

import java.util.Comparator;

/**
 * compares the order of the indexOf() substring
 */
final class SubstringOrderComparator implements Comparator<Contact> {
    
    final String query;

    /**
     * The query is matched case-sensitively against displayName.
     */
    SubstringOrderComparator(String query) {
        this.query = query;
    }

    @Override
    public int compare(Contact contact1, Contact contact2) {
        return compareByIndexOf(contact1, contact2);
    }
    
    /**
     * Orders by the position of the first match, so a contact where the query appears at 0 comes
     * before one where it appears at 3. Equal positions return 0.
     */
    public int compareByIndexOf(Contact contact1, Contact contact2) {
        return Integer.compare(contact1.displayName.indexOf(query), contact2.displayName.indexOf(query));
    }
    
}
