/*
 * Task that rebuilds the service UI and then reloads the card's contact by uid through the
 * activity's content resolver.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.RunnableTask;

class ContactCardReloadTask extends RunnableTask {

    final ContactCardFragment contactCard;

    ContactCardReloadTask(ContactCardFragment contactCard) {
        this.contactCard = contactCard;
    }

    @Override public void doRun() {

        contactCard.initServiceUi();
        Contact reloaded = ContactHelper.getContactByUid(contactCard.getActivity().getContentResolver(), contactCard.contact.uid);
        // A lookup that returns null keeps the current contact instead of clearing it.
        if (reloaded != null) {
            contactCard.contact = reloaded;
        }
    }
}
