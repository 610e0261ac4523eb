package com.meldevo.beam;

/**
 * Holds the contact card whose content is being loaded, for the tasks that finish the load.
 */
class ContactCardLoader {

    final ContactCardFragment contactCard;

    ContactCardLoader(ContactCardFragment contactCard) {
        this.contactCard = contactCard;
    }
}
