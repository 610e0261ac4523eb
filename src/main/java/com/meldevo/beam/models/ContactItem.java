/*
 * Turns a Contact into a ContactItem by copying each field across by plain assignment, so
 * reference-typed fields point at the same objects as the source instead of duplicates;
 * clearBlankName then runs on the new item.
 */
package com.meldevo.beam.models;

import com.meldevo.portal.controllers.Contact;

public class ContactItem extends Contact {

    public ContactItem(Contact contact) {
        this.lookupKey = contact.lookupKey;
        this.sipAddresses = contact.sipAddresses;
        this.contactId = contact.contactId;
        this.displayName = contact.displayName;
        this.phoneNumbers = contact.phoneNumbers;
        this.emailAddresses = contact.emailAddresses;
        this.isBlocked = contact.isBlocked;
        this.isStarred = contact.isStarred;
        this.isUnknown = contact.isUnknown;
        this.isVerified = contact.isVerified;
        this.nicknames = contact.nicknames;
        this.isPinned = contact.isPinned;
        this.categories = contact.categories;
        this.buddy = contact.buddy;
        this.tag = contact.tag;
        this.uid = contact.uid;
        this.clearBlankName();
    }

}
