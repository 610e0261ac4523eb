package com.meldevo.beam.contacts;

import com.meldevo.beam.cache.ContactCacheEntry;

import java.util.HashMap;

/**
 * The address book's phone rows keyed by normalized number (filled once by
 * ContactHelper.fillNumberContactCache), so a number from the network finds its contact
 * without a query.
 */
public class ContactCache {

    private static ContactCache instance;

    private HashMap<String, ContactCacheEntry> contacts = new HashMap<String, ContactCacheEntry>();
    private boolean loaded;

    public static synchronized ContactCache getInstance() {
        if (instance == null) {
            instance = new ContactCache();
        }
        return instance;
    }

    public synchronized boolean isLoaded() {
        return loaded;
    }

    public synchronized void setContacts(HashMap<String, ContactCacheEntry> contacts) {
        this.contacts = contacts != null ? contacts : new HashMap<String, ContactCacheEntry>();
        this.loaded = true;
    }

    /** The row of the number, tried as given and then without spaces, parentheses and dashes. */
    public synchronized ContactCacheEntry getContact(String number) {
        if (number == null) {
            return null;
        }
        ContactCacheEntry entry = contacts.get(number);
        if (entry == null) {
            entry = contacts.get(number.replace(" ", "").replace("(", "").replace(")", "").replace("-", ""));
        }
        return entry;
    }
}
