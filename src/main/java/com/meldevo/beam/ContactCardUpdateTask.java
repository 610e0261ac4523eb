/*
 * Task that rebuilds the card's service UI, then refreshes buddy info; it does not refresh
 * presence capabilities.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class ContactCardUpdateTask extends RunnableTask {

    final ContactCardFragment contactCard;

    ContactCardUpdateTask(ContactCardFragment contactCard) {
        this.contactCard = contactCard;
    }

    @Override public void doRun() {

        contactCard.initServiceUi();
        contactCard.refreshBuddyInfo();

    }
}
