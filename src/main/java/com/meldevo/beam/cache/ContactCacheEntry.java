package com.meldevo.beam.cache;

/**
 * One phone row of the address book, cached by its normalized number
 * (ContactHelper.fillNumberContactCache).
 */
public class ContactCacheEntry {
    public long contactId;
    public String displayName;
    public int type;
    public long photoId;
    public String number;
    public String normalizedNumber;
    public String label;
    public boolean isStarred;
    public boolean isPrimary;
    public boolean isSuperPrimary;
}
