/*
 * Task that rebuilds the card's service UI and then refreshes its presence capabilities, in that
 * order.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class ContactCardResetTask extends RunnableTask {

    final ContactCardFragment contactCard;

    ContactCardResetTask(ContactCardFragment contactCard) {
        this.contactCard = contactCard;
    }

    @Override public void doRun() {
        contactCard.initServiceUi();
        contactCard.refreshPresenceCaps();
    }
}
